package com.zaldemex.iautolink.aidl;

parcelable DeviceInfo;
