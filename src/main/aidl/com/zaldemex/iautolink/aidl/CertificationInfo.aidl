package com.zaldemex.iautolink.aidl;

parcelable CertificationInfo;
