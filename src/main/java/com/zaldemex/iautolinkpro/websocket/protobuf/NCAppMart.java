/*
 * Defines the app-store request and answer as protobuf-lite messages, each keeping its values in
 * private fields plus a bitField0_ whose bits mark which fields were set; only set fields are
 * written or counted in the size. Messages are made through their Builder: setters store a value
 * and set its bit, and buildPartial copies values and bits into a new message that no shown method
 * changes afterwards. Reading works the other way: Req.parseFrom and Res.parseFrom feed bytes into
 * a Builder's tag loop, which fills fields and bits and then builds. Each type caches its encoded
 * size in memoizedSerializedSize and owns one shared default instance with every bit clear, which
 * stands in for unset nested messages and lets merges skip work by an identity check.
 */
package com.zaldemex.iautolinkpro.websocket.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Messages of the head unit's app store ("nutshell.appstore"), carried in NCIpcCmd.protoBuf.
 * Every field is optional. Layout (field numbers):
 * <pre>
 * message Req {
 *   int32 reqId = 1; string reqSetSyncResults = 2;
 *   UploadAppBegin reqUploadAppBegin = 3; UploadAppData reqUploadAppData = 4;
 *   UploadAppEnd reqUploadAppEnd = 5; UploadPfmBegin reqUploadPfmBegin = 6;
 *   UploadPfmData reqUploadPfmData = 7; UploadPfmEnd reqUploadPfmEnd = 8;
 *   message UploadAppBegin { UploadAppInfo uploadAppInfo = 1;
 *     message UploadAppInfo { string appId = 1; string appName = 2; string appVersionId = 3;
 *       string appVersionName = 4; string deviceNo = 5; string downloadId = 6; bool isUpdate = 7;
 *       string packageName = 8; string packageSize = 9; string userName = 10;
 *       string compressedFiles = 11; } }
 *   message UploadAppData { string downloadId = 1; int32 appDataSize = 2; bytes appData = 3; }
 *   message UploadAppEnd { string downloadId = 1; }
 *   message UploadPfmBegin { UploadPfmInfo uploadPfmInfo = 1;
 *     message UploadPfmInfo { string pkgId = 1; string pkgSize = 2; string updateKey = 3;
 *       string pkgType = 4; string platformVersion = 5; string estimatedTime = 6; string md5 = 7; } }
 *   message UploadPfmData { string pkgId = 1; int32 pfmDataSize = 2; bytes pfmData = 3; }
 *   message UploadPfmEnd { string pkgId = 1; }
 * }
 * message Res {
 *   int32 resId = 1; int32 resStatus = 2; string resGetDeviceInfo = 3; string resSetSyncResults = 4;
 *   string resGetUnsyncInfos = 5; string resGetInstalledAppInfos = 6; string resInstallAppResult = 7;
 * }
 * </pre>
 */
public final class NCAppMart {
    /**
     * Only the nested message types are used; the outer class has no instances.
     */
    private NCAppMart() {
    }

    /**
     * A request to the head unit's app store. reqId names the request (the NCAPPUPDATE_SERVICE_*
     * values in SyncService); at most one of the other fields goes with it.
     */
    public static final class Req extends GeneratedMessageLite {
        /**
         * Shared empty Req, filled once in the static block. With bitField0_ at 0 it writes
         * nothing and reports size 0, and builders compare against it by identity to skip merging.
         */
        private static final Req defaultInstance;
        private static final long serialVersionUID = 0;
        /**
         * Presence bits, one per field in field-number order: 1 reqId, 2 reqSetSyncResults, 4
         * reqUploadAppBegin, 8 reqUploadAppData, 16 reqUploadAppEnd, 32 reqUploadPfmBegin, 64
         * reqUploadPfmData, 128 reqUploadPfmEnd. A field goes on the wire only when its bit is
         * set, so a reqId explicitly set to 0 is still sent.
         */
        private int bitField0_;
        private int reqId_;
        private String reqSetSyncResults_;
        private UploadAppBegin reqUploadAppBegin_;
        private UploadAppData reqUploadAppData_;
        private UploadAppEnd reqUploadAppEnd_;
        private UploadPfmBegin reqUploadPfmBegin_;
        private UploadPfmData reqUploadPfmData_;
        private UploadPfmEnd reqUploadPfmEnd_;
        /**
         * -1 means the size has not been computed yet; 0 is a real size for an empty Req, so the
         * sentinel has to stay negative.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Used only by Builder.buildPartial, which assigns every field and the bits directly after
         * this call; the builder itself goes to the library base class.
         */
        private Req(Builder builder) {
            super(builder);
        }

        /**
         * Used only for defaultInstance. Its fields stay null until the static block calls
         * initFields.
         */
        private Req(boolean noInit) {
        }

        /**
         * Returns the same object on every call, which is what the identity checks in the merge
         * methods depend on.
         */
        public static Req getDefaultInstance() {
            return defaultInstance;
        }

        public Req getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Getters return the stored value whatever the bit says, so an unset field reads as its
         * default (0, "" or the nested default instance) and a caller cannot tell it from a field
         * set to that value.
         */
        public int getReqId() {
            return this.reqId_;
        }

        public String getReqSetSyncResults() {
            return this.reqSetSyncResults_;
        }

        /**
         * Never null on a built Req: the Builder starts from UploadAppBegin's default instance and
         * its setter throws on null.
         */
        public UploadAppBegin getReqUploadAppBegin() {
            return this.reqUploadAppBegin_;
        }

        public UploadAppData getReqUploadAppData() {
            return this.reqUploadAppData_;
        }

        public UploadAppEnd getReqUploadAppEnd() {
            return this.reqUploadAppEnd_;
        }

        public UploadPfmBegin getReqUploadPfmBegin() {
            return this.reqUploadPfmBegin_;
        }

        public UploadPfmData getReqUploadPfmData() {
            return this.reqUploadPfmData_;
        }

        public UploadPfmEnd getReqUploadPfmEnd() {
            return this.reqUploadPfmEnd_;
        }

        /**
         * Runs only from the static block, on the default instance. Nested fields get their own
         * types' shared default instances rather than null, so getters on the default Req are safe
         * to chain.
         */
        private void initFields() {
            this.reqId_ = 0;
            this.reqSetSyncResults_ = "";
            this.reqUploadAppBegin_ = UploadAppBegin.getDefaultInstance();
            this.reqUploadAppData_ = UploadAppData.getDefaultInstance();
            this.reqUploadAppEnd_ = UploadAppEnd.getDefaultInstance();
            this.reqUploadPfmBegin_ = UploadPfmBegin.getDefaultInstance();
            this.reqUploadPfmData_ = UploadPfmData.getDefaultInstance();
            this.reqUploadPfmEnd_ = UploadPfmEnd.getDefaultInstance();
        }

        /**
         * Every field is optional, so a message is always complete.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Writes each set field as its tag followed by its value, in field-number order; unset
         * fields add no bytes at all.
         */
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            // Computing the size first caches this message's size and, through computeMessageSize,
            // the size of each set nested message, which writeMessage then reuses as the length
            // prefix.
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                // Field 1 is a varint: reqId 5 costs 2 bytes (tag 0x08, value 0x05), while a
                // negative reqId is sign-extended to a 10-byte varint, 11 bytes in all.
                codedOutputStream.writeInt32(1, this.reqId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                // Length-delimited: tag 18, the UTF-8 byte length as a varint, then the bytes, so
                // "ok" costs 4 bytes.
                codedOutputStream.writeString(2, this.reqSetSyncResults_);
            }
            if ((this.bitField0_ & 4) == 4) {
                // A nested message goes out as tag 26, its cached size, then its own fields; a set
                // but empty UploadAppBegin still costs 2 bytes, the tag and a zero length.
                codedOutputStream.writeMessage(3, this.reqUploadAppBegin_);
            }
            if ((this.bitField0_ & 8) == 8) {
                codedOutputStream.writeMessage(4, this.reqUploadAppData_);
            }
            if ((this.bitField0_ & 16) == 16) {
                codedOutputStream.writeMessage(5, this.reqUploadAppEnd_);
            }
            if ((this.bitField0_ & 32) == 32) {
                codedOutputStream.writeMessage(6, this.reqUploadPfmBegin_);
            }
            if ((this.bitField0_ & 64) == 64) {
                codedOutputStream.writeMessage(7, this.reqUploadPfmData_);
            }
            if ((this.bitField0_ & 128) == 128) {
                codedOutputStream.writeMessage(8, this.reqUploadPfmEnd_);
            }
        }

        /**
         * Sums tag size plus value size for each set field and caches the total. Example: reqId 3
         * plus reqUploadAppEnd holding downloadId "d1" gives 2 bytes for field 1, and for field 5
         * one tag byte, one length byte and the inner 4 bytes (tag 10, length 2, "d1"), so 8 in
         * all.
         */
        public int getSerializedSize() {
            int memoized = this.memoizedSerializedSize;
            // Returning the cached value is sound because a built Req's fields are assigned only
            // in buildPartial and initFields, before anyone can read its size.
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeInt32Size(1, this.reqId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeStringSize(2, this.reqSetSyncResults_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeMessageSize(3, this.reqUploadAppBegin_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeMessageSize(4, this.reqUploadAppData_);
            }
            if ((this.bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeMessageSize(5, this.reqUploadAppEnd_);
            }
            if ((this.bitField0_ & 32) == 32) {
                size += CodedOutputStream.computeMessageSize(6, this.reqUploadPfmBegin_);
            }
            if ((this.bitField0_ & 64) == 64) {
                size += CodedOutputStream.computeMessageSize(7, this.reqUploadPfmData_);
            }
            if ((this.bitField0_ & 128) == 128) {
                size += CodedOutputStream.computeMessageSize(8, this.reqUploadPfmEnd_);
            }
            // An empty Req caches 0 here, which the -1 test above then keeps as computed.
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * The bytes go through the library's mergeFrom(ByteString) into Builder's tag loop, then
         * buildPartial. An empty ByteString yields a Req with no bits set, and malformed input
         * surfaces as InvalidProtocolBufferException.
         */
        public static Req parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(byteString).buildPartial();
        }

        /**
         * Each call gives a fresh Builder with every bit clear and every field at its default.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from prototype's set fields; nested messages are stored by reference, not copied,
         * which holds up because built messages are not changed afterwards.
         */
        public static Builder newBuilder(Req prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Changes made to the returned builder leave this Req untouched.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Built without a builder, so bitField0_ stays 0 and the default instance reports
            // every field as unset.
            defaultInstance = new Req(true);
            // initFields reads UploadAppBegin.getDefaultInstance() and the other nested defaults,
            // so those classes are set up before Req's default instance is complete.
            defaultInstance.initFields();
        }

        /**
         * Mutable counterpart of Req with the same fields and bit layout; apart from the default
         * instance, every Req comes out of this builder's buildPartial.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<Req, Builder> {
            /**
             * Same bit meanings as Req.bitField0_; buildPartial copies it unchanged, so a bit set
             * here decides whether the field is serialized.
             */
            private int bitField0_;
            private int reqId_ = 0;
            private String reqSetSyncResults_ = "";
            /**
             * Nested fields start at their types' default instances, so the builder never holds
             * null and the merge methods can tell an unset field by its bit plus an identity
             * check.
             */
            private UploadAppBegin reqUploadAppBegin_ = UploadAppBegin.getDefaultInstance();
            private UploadAppData reqUploadAppData_ = UploadAppData.getDefaultInstance();
            private UploadAppEnd reqUploadAppEnd_ = UploadAppEnd.getDefaultInstance();
            private UploadPfmBegin reqUploadPfmBegin_ = UploadPfmBegin.getDefaultInstance();
            private UploadPfmData reqUploadPfmData_ = UploadPfmData.getDefaultInstance();
            private UploadPfmEnd reqUploadPfmEnd_ = UploadPfmEnd.getDefaultInstance();

            /**
             * Reached only through create(), which newBuilder calls.
             */
            private Builder() {
            }

            private static Builder create() {
                return new Builder();
            }

            public Req getDefaultInstanceForType() {
                return Req.getDefaultInstance();
            }

            /**
             * No field is required, so build runs no check and returns buildPartial's result; it
             * never throws for missing values.
             */
            public Req build() {
                return buildPartial();
            }

            /**
             * Copies values and bits by reference into a new Req. The builder can be changed and
             * built again afterwards without touching the Req returned here, since what is shared
             * is strings and built messages that are not modified.
             */
            public Req buildPartial() {
                Req req = new Req(this);
                req.reqId_ = this.reqId_;
                req.reqSetSyncResults_ = this.reqSetSyncResults_;
                req.reqUploadAppBegin_ = this.reqUploadAppBegin_;
                req.reqUploadAppData_ = this.reqUploadAppData_;
                req.reqUploadAppEnd_ = this.reqUploadAppEnd_;
                req.reqUploadPfmBegin_ = this.reqUploadPfmBegin_;
                req.reqUploadPfmData_ = this.reqUploadPfmData_;
                req.reqUploadPfmEnd_ = this.reqUploadPfmEnd_;
                // Copying the bits is what makes the values above count; a Req with the values but
                // bitField0_ at 0 would serialize as empty.
                req.bitField0_ = this.bitField0_;
                return req;
            }

            /**
             * Fields set on other replace this builder's values; message fields are merged.
             */
            public Builder mergeFrom(Req other) {
                // Merging the default instance would change nothing, since it has no bits set, so
                // the identity test is a shortcut.
                if (other != Req.getDefaultInstance()) {
                    if ((other.bitField0_ & 1) == 1) {
                        // Scalars and strings replace: merging a reqId of 7 into a builder holding
                        // 3 leaves 7, and fields unset in other keep this builder's values.
                        setReqId(other.getReqId());
                    }
                    if ((other.bitField0_ & 2) == 2) {
                        setReqSetSyncResults(other.getReqSetSyncResults());
                    }
                    if ((other.bitField0_ & 4) == 4) {
                        // Nested messages are combined field by field through
                        // mergeReqUploadAppBegin rather than replaced.
                        mergeReqUploadAppBegin(other.getReqUploadAppBegin());
                    }
                    if ((other.bitField0_ & 8) == 8) {
                        mergeReqUploadAppData(other.getReqUploadAppData());
                    }
                    if ((other.bitField0_ & 16) == 16) {
                        mergeReqUploadAppEnd(other.getReqUploadAppEnd());
                    }
                    if ((other.bitField0_ & 32) == 32) {
                        mergeReqUploadPfmBegin(other.getReqUploadPfmBegin());
                    }
                    if ((other.bitField0_ & 64) == 64) {
                        mergeReqUploadPfmData(other.getReqUploadPfmData());
                    }
                    if ((other.bitField0_ & 128) == 128) {
                        mergeReqUploadPfmEnd(other.getReqUploadPfmEnd());
                    }
                }
                return this;
            }

            /**
             * Always true, like Req.isInitialized; no combination of set and unset fields makes
             * this builder incomplete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Reads tags until the end of input and fills fields and bits as it goes. A tag is
             * field number times 8 plus wire type, e.g. 26 = 3*8 + 2 for the length-delimited
             * field 3. When a field repeats in the stream, a scalar or string keeps the last value
             * while a nested message is merged into the earlier one.
             */
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                // Tags: 8 = reqId, 18 = reqSetSyncResults, 26 = reqUploadAppBegin, 34 = reqUploadAppData, 42 = reqUploadAppEnd, 50 = reqUploadPfmBegin, 58 = reqUploadPfmData, 66 = reqUploadPfmEnd
                while (true) {
                    // readTag gives 0 at the end of the input, which ends the loop with everything
                    // read so far kept.
                    int readTag = codedInputStream.readTag();
                    if (readTag == 0) {
                        return this;
                    } else if (readTag == 8) {
                        this.bitField0_ |= 1;
                        // Tag 8 is field 1 with wire type 0, a varint read back as a signed 32-bit
                        // value.
                        this.reqId_ = codedInputStream.readInt32();
                    } else if (readTag == 18) {
                        this.bitField0_ |= 2;
                        this.reqSetSyncResults_ = codedInputStream.readString();
                    } else if (readTag == 26) {
                        // The sub-builder is seeded with the UploadAppBegin already held when bit
                        // 4 is set, so a second field 3 in the stream adds to the first instead of
                        // replacing it.
                        UploadAppBegin.Builder subBuilder = UploadAppBegin.newBuilder();
                        if ((this.bitField0_ & 4) == 4) {
                            subBuilder.mergeFrom(this.reqUploadAppBegin_);
                        }
                        // readMessage reads the length prefix and hands exactly that many bytes to
                        // the sub-builder's own tag loop.
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        // buildPartial never returns null, so this setter cannot throw here; it
                        // sets bit 4.
                        setReqUploadAppBegin(subBuilder.buildPartial());
                    } else if (readTag == 34) {
                        // Same merge for field 4: two UploadAppData entries, one carrying
                        // downloadId "a" and a later one carrying appDataSize 10, end up as one
                        // value holding both.
                        UploadAppData.Builder subBuilder = UploadAppData.newBuilder();
                        if ((this.bitField0_ & 8) == 8) {
                            subBuilder.mergeFrom(this.reqUploadAppData_);
                        }
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        setReqUploadAppData(subBuilder.buildPartial());
                    } else if (readTag == 42) {
                        // Field 5, tag 42 = 5*8 + 2, merged the same way.
                        UploadAppEnd.Builder subBuilder = UploadAppEnd.newBuilder();
                        if ((this.bitField0_ & 16) == 16) {
                            subBuilder.mergeFrom(this.reqUploadAppEnd_);
                        }
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        setReqUploadAppEnd(subBuilder.buildPartial());
                    } else if (readTag == 50) {
                        // Field 6, tag 50 = 6*8 + 2; a repeated UploadPfmBegin merges into the one
                        // held.
                        UploadPfmBegin.Builder subBuilder = UploadPfmBegin.newBuilder();
                        if ((this.bitField0_ & 32) == 32) {
                            subBuilder.mergeFrom(this.reqUploadPfmBegin_);
                        }
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        setReqUploadPfmBegin(subBuilder.buildPartial());
                    } else if (readTag == 58) {
                        // Field 7, tag 58 = 7*8 + 2.
                        UploadPfmData.Builder subBuilder = UploadPfmData.newBuilder();
                        if ((this.bitField0_ & 64) == 64) {
                            subBuilder.mergeFrom(this.reqUploadPfmData_);
                        }
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        setReqUploadPfmData(subBuilder.buildPartial());
                    } else if (readTag == 66) {
                        // Field 8, tag 66 = 8*8 + 2, the last field Req knows.
                        UploadPfmEnd.Builder subBuilder = UploadPfmEnd.newBuilder();
                        if ((this.bitField0_ & 128) == 128) {
                            subBuilder.mergeFrom(this.reqUploadPfmEnd_);
                        }
                        codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                        setReqUploadPfmEnd(subBuilder.buildPartial());
                    } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                        return this;
                    }
                }
            }

            /**
             * A primitive needs no null check; bit 1 is always set, so even 0 is sent.
             */
            public Builder setReqId(int value) {
                this.bitField0_ |= 1;
                this.reqId_ = value;
                return this;
            }

            /**
             * A null argument throws NullPointerException before either the bit or the value
             * changes, so a failed call leaves the builder as it was.
             */
            public Builder setReqSetSyncResults(String value) {
                if (value != null) {
                    this.bitField0_ |= 2;
                    this.reqSetSyncResults_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Unlike mergeReqUploadAppBegin, replaces the held UploadAppBegin outright and sets
             * bit 4; null throws without changing anything.
             */
            public Builder setReqUploadAppBegin(UploadAppBegin value) {
                if (value != null) {
                    this.bitField0_ |= 4;
                    this.reqUploadAppBegin_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * When a non-default UploadAppBegin is already held, value is merged into a copy of
             * it, so fields set in value win and the others survive; otherwise value is stored as
             * given. The identity test avoids a pointless copy of the shared default.
             */
            private void mergeReqUploadAppBegin(UploadAppBegin value) {
                if ((this.bitField0_ & 4) == 4 && this.reqUploadAppBegin_ != UploadAppBegin.getDefaultInstance()) {
                    value = UploadAppBegin.newBuilder(this.reqUploadAppBegin_).mergeFrom(value).buildPartial();
                }
                setReqUploadAppBegin(value);
            }

            /**
             * Sets bit 8 and replaces the whole UploadAppData; null throws without changing the
             * builder.
             */
            public Builder setReqUploadAppData(UploadAppData value) {
                if (value != null) {
                    this.bitField0_ |= 8;
                    this.reqUploadAppData_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Example: held {downloadId "a", appDataSize 10} merged with {appDataSize 20, appData
             * xyz} gives {downloadId "a", appDataSize 20, appData xyz}; appData is replaced, not
             * appended to.
             */
            private void mergeReqUploadAppData(UploadAppData value) {
                if ((this.bitField0_ & 8) == 8 && this.reqUploadAppData_ != UploadAppData.getDefaultInstance()) {
                    value = UploadAppData.newBuilder(this.reqUploadAppData_).mergeFrom(value).buildPartial();
                }
                setReqUploadAppData(value);
            }

            /**
             * Sets bit 16 and replaces the held UploadAppEnd.
             */
            public Builder setReqUploadAppEnd(UploadAppEnd value) {
                if (value != null) {
                    this.bitField0_ |= 16;
                    this.reqUploadAppEnd_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Since UploadAppEnd has a single string field, a merge here gives the same result as
             * a set whenever value has downloadId set, and keeps the held downloadId when it does
             * not.
             */
            private void mergeReqUploadAppEnd(UploadAppEnd value) {
                if ((this.bitField0_ & 16) == 16 && this.reqUploadAppEnd_ != UploadAppEnd.getDefaultInstance()) {
                    value = UploadAppEnd.newBuilder(this.reqUploadAppEnd_).mergeFrom(value).buildPartial();
                }
                setReqUploadAppEnd(value);
            }

            /**
             * Sets bit 32 and replaces the held UploadPfmBegin.
             */
            public Builder setReqUploadPfmBegin(UploadPfmBegin value) {
                if (value != null) {
                    this.bitField0_ |= 32;
                    this.reqUploadPfmBegin_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Merges through UploadPfmBegin's builder, which in turn merges the inner
             * UploadPfmInfo field by field.
             */
            private void mergeReqUploadPfmBegin(UploadPfmBegin value) {
                if ((this.bitField0_ & 32) == 32 && this.reqUploadPfmBegin_ != UploadPfmBegin.getDefaultInstance()) {
                    value = UploadPfmBegin.newBuilder(this.reqUploadPfmBegin_).mergeFrom(value).buildPartial();
                }
                setReqUploadPfmBegin(value);
            }

            /**
             * Sets bit 64 and replaces the held UploadPfmData.
             */
            public Builder setReqUploadPfmData(UploadPfmData value) {
                if (value != null) {
                    this.bitField0_ |= 64;
                    this.reqUploadPfmData_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Same merge rule as for UploadAppData: pkgId and pfmDataSize from value win when set,
             * and pfmData is replaced whole.
             */
            private void mergeReqUploadPfmData(UploadPfmData value) {
                if ((this.bitField0_ & 64) == 64 && this.reqUploadPfmData_ != UploadPfmData.getDefaultInstance()) {
                    value = UploadPfmData.newBuilder(this.reqUploadPfmData_).mergeFrom(value).buildPartial();
                }
                setReqUploadPfmData(value);
            }

            /**
             * Sets bit 128 and replaces the held UploadPfmEnd.
             */
            public Builder setReqUploadPfmEnd(UploadPfmEnd value) {
                if (value != null) {
                    this.bitField0_ |= 128;
                    this.reqUploadPfmEnd_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Keeps the held pkgId when value leaves it unset; otherwise value's pkgId wins.
             */
            private void mergeReqUploadPfmEnd(UploadPfmEnd value) {
                if ((this.bitField0_ & 128) == 128 && this.reqUploadPfmEnd_ != UploadPfmEnd.getDefaultInstance()) {
                    value = UploadPfmEnd.newBuilder(this.reqUploadPfmEnd_).mergeFrom(value).buildPartial();
                }
                setReqUploadPfmEnd(value);
            }
        }

        /**
         * Wrapper that carries one UploadAppInfo in its field 1; Req holds it in field 3.
         */
        public static final class UploadAppBegin extends GeneratedMessageLite {
            private static final UploadAppBegin defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bit 1 marks uploadAppInfo as set; it is the only field.
             */
            private int bitField0_;
            private UploadAppInfo uploadAppInfo_;
            /**
             * -1 until first computed; an unset UploadAppBegin caches 0.
             */
            private int memoizedSerializedSize = -1;

            private UploadAppBegin(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance; uploadAppInfo_ stays null until initFields runs in
             * the static block.
             */
            private UploadAppBegin(boolean noInit) {
            }

            public static UploadAppBegin getDefaultInstance() {
                return defaultInstance;
            }

            public UploadAppBegin getDefaultInstanceForType() {
                return defaultInstance;
            }

            /**
             * Returns UploadAppInfo's default instance, not null, when the field is unset.
             */
            public UploadAppInfo getUploadAppInfo() {
                return this.uploadAppInfo_;
            }

            /**
             * Only the static block calls this, on the default instance.
             */
            private void initFields() {
                this.uploadAppInfo_ = UploadAppInfo.getDefaultInstance();
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * With the bit clear nothing is written, so an unset UploadAppBegin serializes to zero
             * bytes, while one holding an empty UploadAppInfo writes tag 10 and length 0.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                // Caches the sizes the nested writeMessage needs for its length prefix.
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeMessage(1, this.uploadAppInfo_);
                }
            }

            /**
             * Example: an UploadAppInfo holding only appId "x" is 3 bytes (tag 10, length 1, "x"),
             * so this message is 1 tag byte + 1 length byte + 3 = 5.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeMessageSize(1, this.uploadAppInfo_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            /**
             * Seeds a new builder from prototype; the held UploadAppInfo is stored by reference.
             */
            public static Builder newBuilder(UploadAppBegin prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Built without a builder so its bit stays clear and it reports uploadAppInfo as
                // unset.
                defaultInstance = new UploadAppBegin(true);
                // Fills uploadAppInfo_ with UploadAppInfo's default instance, setting that class
                // up first.
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadAppBegin; Req's tag loop and merge methods go through
             * it.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadAppBegin, Builder> {
                private int bitField0_;
                /**
                 * Starts at the shared default, so the builder never holds null.
                 */
                private UploadAppInfo uploadAppInfo_ = UploadAppInfo.getDefaultInstance();

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadAppBegin getDefaultInstanceForType() {
                    return UploadAppBegin.getDefaultInstance();
                }

                /**
                 * Nothing is required, so build returns buildPartial's result unchecked.
                 */
                public UploadAppBegin build() {
                    return buildPartial();
                }

                /**
                 * Copies the reference and the bit into a new UploadAppBegin.
                 */
                public UploadAppBegin buildPartial() {
                    UploadAppBegin uploadAppBegin = new UploadAppBegin(this);
                    uploadAppBegin.uploadAppInfo_ = this.uploadAppInfo_;
                    uploadAppBegin.bitField0_ = this.bitField0_;
                    return uploadAppBegin;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadAppBegin other) {
                    // The default instance has no bits set, so it is skipped without looking at
                    // its fields.
                    if (other != UploadAppBegin.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            // Merges rather than replaces, so UploadAppInfo fields already held
                            // survive unless other's UploadAppInfo sets them.
                            mergeUploadAppInfo(other.getUploadAppInfo());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Tag 10 is field 1 with wire type 2, a length-delimited nested message.
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = uploadAppInfo
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            // Seeded with the UploadAppInfo already held when bit 1 is set, so two
                            // field-1 entries in the stream combine into one value.
                            UploadAppInfo.Builder subBuilder = UploadAppInfo.newBuilder();
                            if ((this.bitField0_ & 1) == 1) {
                                subBuilder.mergeFrom(this.uploadAppInfo_);
                            }
                            codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                            setUploadAppInfo(subBuilder.buildPartial());
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Sets bit 1 and replaces the held UploadAppInfo; null throws without changing
                 * anything.
                 */
                public Builder setUploadAppInfo(UploadAppInfo value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.uploadAppInfo_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }

                /**
                 * Merges into a copy of the held UploadAppInfo unless only the shared default is
                 * held, in which case value is stored as given.
                 */
                private void mergeUploadAppInfo(UploadAppInfo value) {
                    if ((this.bitField0_ & 1) == 1 && this.uploadAppInfo_ != UploadAppInfo.getDefaultInstance()) {
                        value = UploadAppInfo.newBuilder(this.uploadAppInfo_).mergeFrom(value).buildPartial();
                    }
                    setUploadAppInfo(value);
                }
            }

            /**
             * Describes one app being uploaded: ten string fields and the boolean isUpdate, all
             * optional. Sizes are kept as text, not numbers.
             */
            public static final class UploadAppInfo extends GeneratedMessageLite {
                private static final UploadAppInfo defaultInstance;
                private static final long serialVersionUID = 0;
                /**
                 * Bit for field n is 1 << (n - 1): isUpdate, field 7, is bit 64 and
                 * compressedFiles, field 11, is bit 1024.
                 */
                private int bitField0_;
                private String appId_;
                private String appName_;
                private String appVersionId_;
                private String appVersionName_;
                private String deviceNo_;
                private String downloadId_;
                private boolean isUpdate_;
                private String packageName_;
                private String packageSize_;
                private String userName_;
                private String compressedFiles_;
                /**
                 * -1 until first computed.
                 */
                private int memoizedSerializedSize = -1;

                private UploadAppInfo(Builder builder) {
                    super(builder);
                }

                /**
                 * Used only for defaultInstance; the strings stay null until initFields runs.
                 */
                private UploadAppInfo(boolean noInit) {
                }

                public static UploadAppInfo getDefaultInstance() {
                    return defaultInstance;
                }

                public UploadAppInfo getDefaultInstanceForType() {
                    return defaultInstance;
                }

                public String getAppId() {
                    return this.appId_;
                }

                public String getAppName() {
                    return this.appName_;
                }

                public String getAppVersionId() {
                    return this.appVersionId_;
                }

                public String getAppVersionName() {
                    return this.appVersionName_;
                }

                public String getDeviceNo() {
                    return this.deviceNo_;
                }

                public String getDownloadId() {
                    return this.downloadId_;
                }

                /**
                 * Gives false both when the field is unset and when it was sent as false.
                 */
                public boolean getIsUpdate() {
                    return this.isUpdate_;
                }

                public String getPackageName() {
                    return this.packageName_;
                }

                /**
                 * A string; nothing here parses it as a number.
                 */
                public String getPackageSize() {
                    return this.packageSize_;
                }

                public String getUserName() {
                    return this.userName_;
                }

                public String getCompressedFiles() {
                    return this.compressedFiles_;
                }

                /**
                 * Only the static block calls this; every string defaults to "" and isUpdate to
                 * false.
                 */
                private void initFields() {
                    this.appId_ = "";
                    this.appName_ = "";
                    this.appVersionId_ = "";
                    this.appVersionName_ = "";
                    this.deviceNo_ = "";
                    this.downloadId_ = "";
                    this.isUpdate_ = false;
                    this.packageName_ = "";
                    this.packageSize_ = "";
                    this.userName_ = "";
                    this.compressedFiles_ = "";
                }

                /**
                 * Every field is optional, so a message is always complete.
                 */
                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Writes the set fields in field order; a field set to "" is still written, as a
                 * tag and a zero length, 2 bytes.
                 */
                public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                    // Fills the size cache before writing.
                    getSerializedSize();
                    if ((this.bitField0_ & 1) == 1) {
                        codedOutputStream.writeString(1, this.appId_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        codedOutputStream.writeString(2, this.appName_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        codedOutputStream.writeString(3, this.appVersionId_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        codedOutputStream.writeString(4, this.appVersionName_);
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        codedOutputStream.writeString(5, this.deviceNo_);
                    }
                    if ((this.bitField0_ & 32) == 32) {
                        codedOutputStream.writeString(6, this.downloadId_);
                    }
                    if ((this.bitField0_ & 64) == 64) {
                        // Field 7 is a varint 0 or 1, so a set isUpdate always costs 2 bytes.
                        codedOutputStream.writeBool(7, this.isUpdate_);
                    }
                    if ((this.bitField0_ & 128) == 128) {
                        codedOutputStream.writeString(8, this.packageName_);
                    }
                    if ((this.bitField0_ & 256) == 256) {
                        codedOutputStream.writeString(9, this.packageSize_);
                    }
                    if ((this.bitField0_ & 512) == 512) {
                        codedOutputStream.writeString(10, this.userName_);
                    }
                    if ((this.bitField0_ & 1024) == 1024) {
                        codedOutputStream.writeString(11, this.compressedFiles_);
                    }
                }

                /**
                 * Example: appName "Maps" and isUpdate true only give (1 + 1 + 4) + (1 + 1) = 8
                 * bytes.
                 */
                public int getSerializedSize() {
                    int memoized = this.memoizedSerializedSize;
                    if (memoized != -1) {
                        return memoized;
                    }
                    int size = 0;
                    if ((this.bitField0_ & 1) == 1) {
                        size += CodedOutputStream.computeStringSize(1, this.appId_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.computeStringSize(2, this.appName_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        size += CodedOutputStream.computeStringSize(3, this.appVersionId_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        size += CodedOutputStream.computeStringSize(4, this.appVersionName_);
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        size += CodedOutputStream.computeStringSize(5, this.deviceNo_);
                    }
                    if ((this.bitField0_ & 32) == 32) {
                        size += CodedOutputStream.computeStringSize(6, this.downloadId_);
                    }
                    if ((this.bitField0_ & 64) == 64) {
                        size += CodedOutputStream.computeBoolSize(7, this.isUpdate_);
                    }
                    if ((this.bitField0_ & 128) == 128) {
                        size += CodedOutputStream.computeStringSize(8, this.packageName_);
                    }
                    if ((this.bitField0_ & 256) == 256) {
                        size += CodedOutputStream.computeStringSize(9, this.packageSize_);
                    }
                    if ((this.bitField0_ & 512) == 512) {
                        size += CodedOutputStream.computeStringSize(10, this.userName_);
                    }
                    if ((this.bitField0_ & 1024) == 1024) {
                        // Field numbers up to 15 keep the tag in one byte, so field 11 costs a
                        // single tag byte, 90.
                        size += CodedOutputStream.computeStringSize(11, this.compressedFiles_);
                    }
                    this.memoizedSerializedSize = size;
                    return size;
                }

                public static Builder newBuilder() {
                    return Builder.create();
                }

                public Builder newBuilderForType() {
                    return newBuilder();
                }

                public static Builder newBuilder(UploadAppInfo prototype) {
                    return newBuilder().mergeFrom(prototype);
                }

                public Builder toBuilder() {
                    return newBuilder(this);
                }

                static {
                    // Created without a builder so every bit stays clear.
                    defaultInstance = new UploadAppInfo(true);
                    // Sets each string to "" and isUpdate to false for the shared default.
                    defaultInstance.initFields();
                }

                /**
                 * Mutable counterpart of UploadAppInfo with the same eleven fields and bit layout.
                 */
                public static final class Builder extends GeneratedMessageLite.Builder<UploadAppInfo, Builder> {
                    /**
                     * Same bit meanings as the message's bitField0_; buildPartial copies it
                     * unchanged.
                     */
                    private int bitField0_;
                    private String appId_ = "";
                    private String appName_ = "";
                    private String appVersionId_ = "";
                    private String appVersionName_ = "";
                    private String deviceNo_ = "";
                    private String downloadId_ = "";
                    private boolean isUpdate_ = false;
                    private String packageName_ = "";
                    private String packageSize_ = "";
                    private String userName_ = "";
                    private String compressedFiles_ = "";

                    private Builder() {
                    }

                    private static Builder create() {
                        return new Builder();
                    }

                    public UploadAppInfo getDefaultInstanceForType() {
                        return UploadAppInfo.getDefaultInstance();
                    }

                    /**
                     * Nothing is required, so build never rejects a partly filled UploadAppInfo.
                     */
                    public UploadAppInfo build() {
                        return buildPartial();
                    }

                    /**
                     * Copies every value and the bits into a new UploadAppInfo; strings are shared
                     * by reference.
                     */
                    public UploadAppInfo buildPartial() {
                        UploadAppInfo uploadAppInfo = new UploadAppInfo(this);
                        uploadAppInfo.appId_ = this.appId_;
                        uploadAppInfo.appName_ = this.appName_;
                        uploadAppInfo.appVersionId_ = this.appVersionId_;
                        uploadAppInfo.appVersionName_ = this.appVersionName_;
                        uploadAppInfo.deviceNo_ = this.deviceNo_;
                        uploadAppInfo.downloadId_ = this.downloadId_;
                        uploadAppInfo.isUpdate_ = this.isUpdate_;
                        uploadAppInfo.packageName_ = this.packageName_;
                        uploadAppInfo.packageSize_ = this.packageSize_;
                        uploadAppInfo.userName_ = this.userName_;
                        uploadAppInfo.compressedFiles_ = this.compressedFiles_;
                        uploadAppInfo.bitField0_ = this.bitField0_;
                        return uploadAppInfo;
                    }

                    /**
                     * Fields set on other replace this builder's values; message fields are merged.
                     */
                    public Builder mergeFrom(UploadAppInfo other) {
                        // Every field here is a string or a boolean, so merging only overwrites:
                        // each field set in other replaces this builder's value and the rest stay.
                        if (other != UploadAppInfo.getDefaultInstance()) {
                            if ((other.bitField0_ & 1) == 1) {
                                setAppId(other.getAppId());
                            }
                            if ((other.bitField0_ & 2) == 2) {
                                setAppName(other.getAppName());
                            }
                            if ((other.bitField0_ & 4) == 4) {
                                setAppVersionId(other.getAppVersionId());
                            }
                            if ((other.bitField0_ & 8) == 8) {
                                setAppVersionName(other.getAppVersionName());
                            }
                            if ((other.bitField0_ & 16) == 16) {
                                setDeviceNo(other.getDeviceNo());
                            }
                            if ((other.bitField0_ & 32) == 32) {
                                setDownloadId(other.getDownloadId());
                            }
                            if ((other.bitField0_ & 64) == 64) {
                                setIsUpdate(other.getIsUpdate());
                            }
                            if ((other.bitField0_ & 128) == 128) {
                                setPackageName(other.getPackageName());
                            }
                            if ((other.bitField0_ & 256) == 256) {
                                setPackageSize(other.getPackageSize());
                            }
                            if ((other.bitField0_ & 512) == 512) {
                                setUserName(other.getUserName());
                            }
                            if ((other.bitField0_ & 1024) == 1024) {
                                setCompressedFiles(other.getCompressedFiles());
                            }
                        }
                        return this;
                    }

                    public final boolean isInitialized() {
                        return true;
                    }

                    /**
                     * Each field is read into its own slot; if a field repeats in the stream, the
                     * last value wins.
                     */
                    public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                        // Tags: 10 = appId, 18 = appName, 26 = appVersionId, 34 = appVersionName, 42 = deviceNo, 50 = downloadId, 56 = isUpdate, 66 = packageName, 74 = packageSize, 82 = userName, 90 = compressedFiles
                        while (true) {
                            int readTag = codedInputStream.readTag();
                            if (readTag == 0) {
                                return this;
                            } else if (readTag == 10) {
                                // Tag 10 = 1*8 + 2, field 1, length-delimited.
                                this.bitField0_ |= 1;
                                this.appId_ = codedInputStream.readString();
                            } else if (readTag == 18) {
                                this.bitField0_ |= 2;
                                this.appName_ = codedInputStream.readString();
                            } else if (readTag == 26) {
                                this.bitField0_ |= 4;
                                this.appVersionId_ = codedInputStream.readString();
                            } else if (readTag == 34) {
                                this.bitField0_ |= 8;
                                this.appVersionName_ = codedInputStream.readString();
                            } else if (readTag == 42) {
                                this.bitField0_ |= 16;
                                this.deviceNo_ = codedInputStream.readString();
                            } else if (readTag == 50) {
                                this.bitField0_ |= 32;
                                this.downloadId_ = codedInputStream.readString();
                            } else if (readTag == 56) {
                                this.bitField0_ |= 64;
                                // Tag 56 = 7*8 + 0, a varint read as a boolean, so any non-zero
                                // value gives true.
                                this.isUpdate_ = codedInputStream.readBool();
                            } else if (readTag == 66) {
                                this.bitField0_ |= 128;
                                // Tag 66 = 8*8 + 2.
                                this.packageName_ = codedInputStream.readString();
                            } else if (readTag == 74) {
                                this.bitField0_ |= 256;
                                this.packageSize_ = codedInputStream.readString();
                            } else if (readTag == 82) {
                                this.bitField0_ |= 512;
                                this.userName_ = codedInputStream.readString();
                            } else if (readTag == 90) {
                                this.bitField0_ |= 1024;
                                // Tag 90 = 11*8 + 2, the last field.
                                this.compressedFiles_ = codedInputStream.readString();
                            } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                                return this;
                            }
                        }
                    }

                    /**
                     * Null throws NullPointerException and leaves both bit 1 and appId unchanged;
                     * the other string setters below follow the same rule with their own bits.
                     */
                    public Builder setAppId(String value) {
                        if (value != null) {
                            this.bitField0_ |= 1;
                            this.appId_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setAppName(String value) {
                        if (value != null) {
                            this.bitField0_ |= 2;
                            this.appName_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setAppVersionId(String value) {
                        if (value != null) {
                            this.bitField0_ |= 4;
                            this.appVersionId_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setAppVersionName(String value) {
                        if (value != null) {
                            this.bitField0_ |= 8;
                            this.appVersionName_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setDeviceNo(String value) {
                        if (value != null) {
                            this.bitField0_ |= 16;
                            this.deviceNo_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    /**
                     * Sets bit 32; downloadId also appears in UploadAppData and UploadAppEnd, each
                     * in its own message.
                     */
                    public Builder setDownloadId(String value) {
                        if (value != null) {
                            this.bitField0_ |= 32;
                            this.downloadId_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    /**
                     * A primitive needs no null check; setting false still sets bit 64, so the
                     * field is written.
                     */
                    public Builder setIsUpdate(boolean value) {
                        this.bitField0_ |= 64;
                        this.isUpdate_ = value;
                        return this;
                    }

                    public Builder setPackageName(String value) {
                        if (value != null) {
                            this.bitField0_ |= 128;
                            this.packageName_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    /**
                     * Sets bit 256 for field 9; the size is taken as any string.
                     */
                    public Builder setPackageSize(String value) {
                        if (value != null) {
                            this.bitField0_ |= 256;
                            this.packageSize_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setUserName(String value) {
                        if (value != null) {
                            this.bitField0_ |= 512;
                            this.userName_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    /**
                     * Sets bit 1024, the highest bit this message uses.
                     */
                    public Builder setCompressedFiles(String value) {
                        if (value != null) {
                            this.bitField0_ |= 1024;
                            this.compressedFiles_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }
                }
            }
        }

        /**
         * One chunk of app data for the upload named by downloadId; appDataSize is a separate
         * field set by the caller, not derived from appData.
         */
        public static final class UploadAppData extends GeneratedMessageLite {
            private static final UploadAppData defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bits: 1 downloadId, 2 appDataSize, 4 appData.
             */
            private int bitField0_;
            private String downloadId_;
            private int appDataSize_;
            /**
             * A ByteString, which setters and getters pass by reference.
             */
            private ByteString appData_;
            private int memoizedSerializedSize = -1;

            private UploadAppData(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance; the fields stay unset until initFields runs.
             */
            private UploadAppData(boolean noInit) {
            }

            public static UploadAppData getDefaultInstance() {
                return defaultInstance;
            }

            public UploadAppData getDefaultInstanceForType() {
                return defaultInstance;
            }

            public String getDownloadId() {
                return this.downloadId_;
            }

            public int getAppDataSize() {
                return this.appDataSize_;
            }

            /**
             * ByteString.EMPTY when unset.
             */
            public ByteString getAppData() {
                return this.appData_;
            }

            /**
             * Only the static block calls this; appData starts as ByteString.EMPTY, not null.
             */
            private void initFields() {
                this.downloadId_ = "";
                this.appDataSize_ = 0;
                this.appData_ = ByteString.EMPTY;
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Writes downloadId, then appDataSize as a varint, then appData as tag 26, length and
             * raw bytes.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeString(1, this.downloadId_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    codedOutputStream.writeInt32(2, this.appDataSize_);
                }
                if ((this.bitField0_ & 4) == 4) {
                    codedOutputStream.writeBytes(3, this.appData_);
                }
            }

            /**
             * Example: downloadId "d", appDataSize 300 and 1000 bytes of appData give (1 + 1 + 1)
             * + (1 + 2) + (1 + 2 + 1000) = 1009, since 300 and 1000 each need a 2-byte varint.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeStringSize(1, this.downloadId_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeInt32Size(2, this.appDataSize_);
                }
                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeBytesSize(3, this.appData_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            /**
             * Seeds a builder from prototype; appData is shared by reference.
             */
            public static Builder newBuilder(UploadAppData prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Created without a builder so no bit is set.
                defaultInstance = new UploadAppData(true);
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadAppData; Req's parser and merges use it.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadAppData, Builder> {
                private int bitField0_;
                private String downloadId_ = "";
                private int appDataSize_ = 0;
                /**
                 * Starts empty rather than null, so getAppData on an unset field is safe.
                 */
                private ByteString appData_ = ByteString.EMPTY;

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadAppData getDefaultInstanceForType() {
                    return UploadAppData.getDefaultInstance();
                }

                public UploadAppData build() {
                    return buildPartial();
                }

                /**
                 * Copies the three values and the bits into a new UploadAppData.
                 */
                public UploadAppData buildPartial() {
                    UploadAppData uploadAppData = new UploadAppData(this);
                    uploadAppData.downloadId_ = this.downloadId_;
                    uploadAppData.appDataSize_ = this.appDataSize_;
                    uploadAppData.appData_ = this.appData_;
                    uploadAppData.bitField0_ = this.bitField0_;
                    return uploadAppData;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadAppData other) {
                    // The three fields are plain values, so each one set in other replaces this
                    // builder's; appData in particular is replaced whole, not joined.
                    if (other != UploadAppData.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            setDownloadId(other.getDownloadId());
                        }
                        if ((other.bitField0_ & 2) == 2) {
                            setAppDataSize(other.getAppDataSize());
                        }
                        if ((other.bitField0_ & 4) == 4) {
                            setAppData(other.getAppData());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Tag 10 = 1*8 + 2 (downloadId), 16 = 2*8 + 0 (varint appDataSize), 26 = 3*8 + 2
                 * (appData).
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = downloadId, 16 = appDataSize, 26 = appData
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            this.bitField0_ |= 1;
                            this.downloadId_ = codedInputStream.readString();
                        } else if (readTag == 16) {
                            this.bitField0_ |= 2;
                            this.appDataSize_ = codedInputStream.readInt32();
                        } else if (readTag == 26) {
                            this.bitField0_ |= 4;
                            // readBytes reads the length prefix and then exactly that many bytes.
                            this.appData_ = codedInputStream.readBytes();
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Null throws and leaves bit 1 unchanged.
                 */
                public Builder setDownloadId(String value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.downloadId_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }

                /**
                 * Sets bit 2 even for 0; a negative size would be written as a 10-byte varint.
                 */
                public Builder setAppDataSize(int value) {
                    this.bitField0_ |= 2;
                    this.appDataSize_ = value;
                    return this;
                }

                /**
                 * Null throws; ByteString.EMPTY is accepted and still sets bit 4, writing tag 26
                 * and length 0.
                 */
                public Builder setAppData(ByteString value) {
                    if (value != null) {
                        this.bitField0_ |= 4;
                        this.appData_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }
            }
        }

        /**
         * Ends the upload named by downloadId; its single string field is number 1.
         */
        public static final class UploadAppEnd extends GeneratedMessageLite {
            private static final UploadAppEnd defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bit 1 marks downloadId as set.
             */
            private int bitField0_;
            private String downloadId_;
            private int memoizedSerializedSize = -1;

            private UploadAppEnd(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance.
             */
            private UploadAppEnd(boolean noInit) {
            }

            public static UploadAppEnd getDefaultInstance() {
                return defaultInstance;
            }

            public UploadAppEnd getDefaultInstanceForType() {
                return defaultInstance;
            }

            public String getDownloadId() {
                return this.downloadId_;
            }

            /**
             * Only the static block calls this; downloadId defaults to "".
             */
            private void initFields() {
                this.downloadId_ = "";
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Writes tag 10 and the string only when bit 1 is set, so an unset UploadAppEnd is
             * zero bytes.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeString(1, this.downloadId_);
                }
            }

            /**
             * Example: downloadId "abc" gives 1 tag byte + 1 length byte + 3 = 5.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeStringSize(1, this.downloadId_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(UploadAppEnd prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Created without a builder so its bit stays clear.
                defaultInstance = new UploadAppEnd(true);
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadAppEnd.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadAppEnd, Builder> {
                private int bitField0_;
                private String downloadId_ = "";

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadAppEnd getDefaultInstanceForType() {
                    return UploadAppEnd.getDefaultInstance();
                }

                /**
                 * Nothing is required, so build returns buildPartial's result unchecked.
                 */
                public UploadAppEnd build() {
                    return buildPartial();
                }

                /**
                 * Copies downloadId and the bit into a new UploadAppEnd.
                 */
                public UploadAppEnd buildPartial() {
                    UploadAppEnd uploadAppEnd = new UploadAppEnd(this);
                    uploadAppEnd.downloadId_ = this.downloadId_;
                    uploadAppEnd.bitField0_ = this.bitField0_;
                    return uploadAppEnd;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadAppEnd other) {
                    // The default instance is skipped; otherwise a set downloadId in other
                    // replaces this one.
                    if (other != UploadAppEnd.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            setDownloadId(other.getDownloadId());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Only tag 10 (field 1, length-delimited) is known; a repeated one keeps the last
                 * value.
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = downloadId
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            this.bitField0_ |= 1;
                            this.downloadId_ = codedInputStream.readString();
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Null throws and leaves the builder unchanged.
                 */
                public Builder setDownloadId(String value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.downloadId_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }
            }
        }

        /**
         * Wrapper carrying one UploadPfmInfo in its field 1; Req holds it in field 6.
         */
        public static final class UploadPfmBegin extends GeneratedMessageLite {
            private static final UploadPfmBegin defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bit 1 marks uploadPfmInfo as set.
             */
            private int bitField0_;
            private UploadPfmInfo uploadPfmInfo_;
            /**
             * -1 until first computed; 0 is a valid cached size for an unset message.
             */
            private int memoizedSerializedSize = -1;

            private UploadPfmBegin(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance; uploadPfmInfo_ stays null until initFields.
             */
            private UploadPfmBegin(boolean noInit) {
            }

            public static UploadPfmBegin getDefaultInstance() {
                return defaultInstance;
            }

            public UploadPfmBegin getDefaultInstanceForType() {
                return defaultInstance;
            }

            /**
             * Returns UploadPfmInfo's default instance, not null, when unset.
             */
            public UploadPfmInfo getUploadPfmInfo() {
                return this.uploadPfmInfo_;
            }

            /**
             * Only the static block calls this, on the default instance.
             */
            private void initFields() {
                this.uploadPfmInfo_ = UploadPfmInfo.getDefaultInstance();
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Writes nothing when the bit is clear; otherwise tag 10, the nested size and the
             * nested fields.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeMessage(1, this.uploadPfmInfo_);
                }
            }

            /**
             * Example: an UploadPfmInfo holding only pkgId "p1" is 4 bytes, so this message is 1 +
             * 1 + 4 = 6.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeMessageSize(1, this.uploadPfmInfo_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(UploadPfmBegin prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Created without a builder so the bit stays clear.
                defaultInstance = new UploadPfmBegin(true);
                // Fills uploadPfmInfo_ with UploadPfmInfo's default instance, setting that class
                // up first.
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadPfmBegin.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadPfmBegin, Builder> {
                private int bitField0_;
                /**
                 * Starts at the shared default rather than null.
                 */
                private UploadPfmInfo uploadPfmInfo_ = UploadPfmInfo.getDefaultInstance();

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadPfmBegin getDefaultInstanceForType() {
                    return UploadPfmBegin.getDefaultInstance();
                }

                public UploadPfmBegin build() {
                    return buildPartial();
                }

                /**
                 * Copies the reference and bit into a new UploadPfmBegin.
                 */
                public UploadPfmBegin buildPartial() {
                    UploadPfmBegin uploadPfmBegin = new UploadPfmBegin(this);
                    uploadPfmBegin.uploadPfmInfo_ = this.uploadPfmInfo_;
                    uploadPfmBegin.bitField0_ = this.bitField0_;
                    return uploadPfmBegin;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadPfmBegin other) {
                    // Skips the default instance; otherwise merges other's UploadPfmInfo into the
                    // one held.
                    if (other != UploadPfmBegin.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            mergeUploadPfmInfo(other.getUploadPfmInfo());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Tag 10 is field 1, a length-delimited nested message.
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = uploadPfmInfo
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            // Seeded with the held UploadPfmInfo when bit 1 is set, so repeated
                            // field-1 entries combine into one.
                            UploadPfmInfo.Builder subBuilder = UploadPfmInfo.newBuilder();
                            if ((this.bitField0_ & 1) == 1) {
                                subBuilder.mergeFrom(this.uploadPfmInfo_);
                            }
                            // Hands exactly the prefixed number of bytes to the sub-builder's tag
                            // loop.
                            codedInputStream.readMessage(subBuilder, extensionRegistryLite);
                            setUploadPfmInfo(subBuilder.buildPartial());
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Sets bit 1 and replaces the held value; null throws without change.
                 */
                public Builder setUploadPfmInfo(UploadPfmInfo value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.uploadPfmInfo_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }

                /**
                 * Merges into a copy of the held UploadPfmInfo unless only the shared default is
                 * held.
                 */
                private void mergeUploadPfmInfo(UploadPfmInfo value) {
                    if ((this.bitField0_ & 1) == 1 && this.uploadPfmInfo_ != UploadPfmInfo.getDefaultInstance()) {
                        value = UploadPfmInfo.newBuilder(this.uploadPfmInfo_).mergeFrom(value).buildPartial();
                    }
                    setUploadPfmInfo(value);
                }
            }

            /**
             * Describes one platform package through seven optional string fields; size, estimated
             * time and md5 are all text.
             */
            public static final class UploadPfmInfo extends GeneratedMessageLite {
                private static final UploadPfmInfo defaultInstance;
                private static final long serialVersionUID = 0;
                /**
                 * Bits 1 to 64 follow field numbers 1 to 7: pkgId 1, pkgSize 2, updateKey 4,
                 * pkgType 8, platformVersion 16, estimatedTime 32, md5 64.
                 */
                private int bitField0_;
                private String pkgId_;
                private String pkgSize_;
                private String updateKey_;
                private String pkgType_;
                private String platformVersion_;
                private String estimatedTime_;
                private String md5_;
                /**
                 * -1 until first computed.
                 */
                private int memoizedSerializedSize = -1;

                private UploadPfmInfo(Builder builder) {
                    super(builder);
                }

                /**
                 * Used only for defaultInstance; the strings stay null until initFields.
                 */
                private UploadPfmInfo(boolean noInit) {
                }

                public static UploadPfmInfo getDefaultInstance() {
                    return defaultInstance;
                }

                public UploadPfmInfo getDefaultInstanceForType() {
                    return defaultInstance;
                }

                public String getPkgId() {
                    return this.pkgId_;
                }

                public String getPkgSize() {
                    return this.pkgSize_;
                }

                public String getUpdateKey() {
                    return this.updateKey_;
                }

                public String getPkgType() {
                    return this.pkgType_;
                }

                public String getPlatformVersion() {
                    return this.platformVersion_;
                }

                public String getEstimatedTime() {
                    return this.estimatedTime_;
                }

                /**
                 * Returned exactly as received; nothing here checks its format.
                 */
                public String getMd5() {
                    return this.md5_;
                }

                /**
                 * Only the static block calls this; every field defaults to "".
                 */
                private void initFields() {
                    this.pkgId_ = "";
                    this.pkgSize_ = "";
                    this.updateKey_ = "";
                    this.pkgType_ = "";
                    this.platformVersion_ = "";
                    this.estimatedTime_ = "";
                    this.md5_ = "";
                }

                /**
                 * Every field is optional, so a message is always complete.
                 */
                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Writes set strings in field order, each as tag, length and UTF-8 bytes.
                 */
                public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                    getSerializedSize();
                    if ((this.bitField0_ & 1) == 1) {
                        codedOutputStream.writeString(1, this.pkgId_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        codedOutputStream.writeString(2, this.pkgSize_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        codedOutputStream.writeString(3, this.updateKey_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        codedOutputStream.writeString(4, this.pkgType_);
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        codedOutputStream.writeString(5, this.platformVersion_);
                    }
                    if ((this.bitField0_ & 32) == 32) {
                        codedOutputStream.writeString(6, this.estimatedTime_);
                    }
                    if ((this.bitField0_ & 64) == 64) {
                        codedOutputStream.writeString(7, this.md5_);
                    }
                }

                /**
                 * Example: pkgId "p1" and a 32-character md5 give (1 + 1 + 2) + (1 + 1 + 32) = 38
                 * bytes.
                 */
                public int getSerializedSize() {
                    int memoized = this.memoizedSerializedSize;
                    if (memoized != -1) {
                        return memoized;
                    }
                    int size = 0;
                    if ((this.bitField0_ & 1) == 1) {
                        size += CodedOutputStream.computeStringSize(1, this.pkgId_);
                    }
                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.computeStringSize(2, this.pkgSize_);
                    }
                    if ((this.bitField0_ & 4) == 4) {
                        size += CodedOutputStream.computeStringSize(3, this.updateKey_);
                    }
                    if ((this.bitField0_ & 8) == 8) {
                        size += CodedOutputStream.computeStringSize(4, this.pkgType_);
                    }
                    if ((this.bitField0_ & 16) == 16) {
                        size += CodedOutputStream.computeStringSize(5, this.platformVersion_);
                    }
                    if ((this.bitField0_ & 32) == 32) {
                        size += CodedOutputStream.computeStringSize(6, this.estimatedTime_);
                    }
                    if ((this.bitField0_ & 64) == 64) {
                        size += CodedOutputStream.computeStringSize(7, this.md5_);
                    }
                    this.memoizedSerializedSize = size;
                    return size;
                }

                public static Builder newBuilder() {
                    return Builder.create();
                }

                public Builder newBuilderForType() {
                    return newBuilder();
                }

                public static Builder newBuilder(UploadPfmInfo prototype) {
                    return newBuilder().mergeFrom(prototype);
                }

                public Builder toBuilder() {
                    return newBuilder(this);
                }

                static {
                    // Created without a builder so every bit stays clear.
                    defaultInstance = new UploadPfmInfo(true);
                    defaultInstance.initFields();
                }

                /**
                 * Mutable counterpart of UploadPfmInfo with the same seven fields.
                 */
                public static final class Builder extends GeneratedMessageLite.Builder<UploadPfmInfo, Builder> {
                    private int bitField0_;
                    private String pkgId_ = "";
                    private String pkgSize_ = "";
                    private String updateKey_ = "";
                    private String pkgType_ = "";
                    private String platformVersion_ = "";
                    private String estimatedTime_ = "";
                    private String md5_ = "";

                    private Builder() {
                    }

                    private static Builder create() {
                        return new Builder();
                    }

                    public UploadPfmInfo getDefaultInstanceForType() {
                        return UploadPfmInfo.getDefaultInstance();
                    }

                    /**
                     * Nothing is required, so build returns buildPartial's result unchecked.
                     */
                    public UploadPfmInfo build() {
                        return buildPartial();
                    }

                    /**
                     * Copies the seven strings and the bits into a new UploadPfmInfo.
                     */
                    public UploadPfmInfo buildPartial() {
                        UploadPfmInfo uploadPfmInfo = new UploadPfmInfo(this);
                        uploadPfmInfo.pkgId_ = this.pkgId_;
                        uploadPfmInfo.pkgSize_ = this.pkgSize_;
                        uploadPfmInfo.updateKey_ = this.updateKey_;
                        uploadPfmInfo.pkgType_ = this.pkgType_;
                        uploadPfmInfo.platformVersion_ = this.platformVersion_;
                        uploadPfmInfo.estimatedTime_ = this.estimatedTime_;
                        uploadPfmInfo.md5_ = this.md5_;
                        uploadPfmInfo.bitField0_ = this.bitField0_;
                        return uploadPfmInfo;
                    }

                    /**
                     * Fields set on other replace this builder's values; message fields are merged.
                     */
                    public Builder mergeFrom(UploadPfmInfo other) {
                        // All fields are strings, so each one set in other overwrites this
                        // builder's and the rest stay.
                        if (other != UploadPfmInfo.getDefaultInstance()) {
                            if ((other.bitField0_ & 1) == 1) {
                                setPkgId(other.getPkgId());
                            }
                            if ((other.bitField0_ & 2) == 2) {
                                setPkgSize(other.getPkgSize());
                            }
                            if ((other.bitField0_ & 4) == 4) {
                                setUpdateKey(other.getUpdateKey());
                            }
                            if ((other.bitField0_ & 8) == 8) {
                                setPkgType(other.getPkgType());
                            }
                            if ((other.bitField0_ & 16) == 16) {
                                setPlatformVersion(other.getPlatformVersion());
                            }
                            if ((other.bitField0_ & 32) == 32) {
                                setEstimatedTime(other.getEstimatedTime());
                            }
                            if ((other.bitField0_ & 64) == 64) {
                                setMd5(other.getMd5());
                            }
                        }
                        return this;
                    }

                    public final boolean isInitialized() {
                        return true;
                    }

                    /**
                     * Each tag is n*8 + 2 for field n, since every field is length-delimited; a
                     * repeated field keeps the last value.
                     */
                    public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                        // Tags: 10 = pkgId, 18 = pkgSize, 26 = updateKey, 34 = pkgType, 42 = platformVersion, 50 = estimatedTime, 58 = md5
                        while (true) {
                            int readTag = codedInputStream.readTag();
                            if (readTag == 0) {
                                return this;
                            } else if (readTag == 10) {
                                this.bitField0_ |= 1;
                                this.pkgId_ = codedInputStream.readString();
                            } else if (readTag == 18) {
                                this.bitField0_ |= 2;
                                this.pkgSize_ = codedInputStream.readString();
                            } else if (readTag == 26) {
                                this.bitField0_ |= 4;
                                this.updateKey_ = codedInputStream.readString();
                            } else if (readTag == 34) {
                                this.bitField0_ |= 8;
                                this.pkgType_ = codedInputStream.readString();
                            } else if (readTag == 42) {
                                this.bitField0_ |= 16;
                                this.platformVersion_ = codedInputStream.readString();
                            } else if (readTag == 50) {
                                this.bitField0_ |= 32;
                                this.estimatedTime_ = codedInputStream.readString();
                            } else if (readTag == 58) {
                                this.bitField0_ |= 64;
                                // Tag 58 = 7*8 + 2, the last field.
                                this.md5_ = codedInputStream.readString();
                            } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                                return this;
                            }
                        }
                    }

                    /**
                     * Null throws and leaves bit 1 and pkgId unchanged; the setters below follow
                     * the same rule with their own bits.
                     */
                    public Builder setPkgId(String value) {
                        if (value != null) {
                            this.bitField0_ |= 1;
                            this.pkgId_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setPkgSize(String value) {
                        if (value != null) {
                            this.bitField0_ |= 2;
                            this.pkgSize_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setUpdateKey(String value) {
                        if (value != null) {
                            this.bitField0_ |= 4;
                            this.updateKey_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setPkgType(String value) {
                        if (value != null) {
                            this.bitField0_ |= 8;
                            this.pkgType_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setPlatformVersion(String value) {
                        if (value != null) {
                            this.bitField0_ |= 16;
                            this.platformVersion_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    public Builder setEstimatedTime(String value) {
                        if (value != null) {
                            this.bitField0_ |= 32;
                            this.estimatedTime_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }

                    /**
                     * Sets bit 64; the text is stored as given.
                     */
                    public Builder setMd5(String value) {
                        if (value != null) {
                            this.bitField0_ |= 64;
                            this.md5_ = value;
                            return this;
                        }
                        throw new NullPointerException();
                    }
                }
            }
        }

        /**
         * One chunk of platform package data for the package named by pkgId; pfmDataSize is a
         * separate field set by the caller, not derived from pfmData.
         */
        public static final class UploadPfmData extends GeneratedMessageLite {
            private static final UploadPfmData defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bits: 1 pkgId, 2 pfmDataSize, 4 pfmData.
             */
            private int bitField0_;
            private String pkgId_;
            private int pfmDataSize_;
            private ByteString pfmData_;
            /**
             * -1 until first computed.
             */
            private int memoizedSerializedSize = -1;

            private UploadPfmData(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance.
             */
            private UploadPfmData(boolean noInit) {
            }

            public static UploadPfmData getDefaultInstance() {
                return defaultInstance;
            }

            public UploadPfmData getDefaultInstanceForType() {
                return defaultInstance;
            }

            public String getPkgId() {
                return this.pkgId_;
            }

            public int getPfmDataSize() {
                return this.pfmDataSize_;
            }

            /**
             * ByteString.EMPTY when unset.
             */
            public ByteString getPfmData() {
                return this.pfmData_;
            }

            /**
             * Only the static block calls this; pfmData starts as ByteString.EMPTY, not null.
             */
            private void initFields() {
                this.pkgId_ = "";
                this.pfmDataSize_ = 0;
                this.pfmData_ = ByteString.EMPTY;
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Writes pkgId, then pfmDataSize as a varint, then pfmData as tag 26, length and raw
             * bytes.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeString(1, this.pkgId_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    codedOutputStream.writeInt32(2, this.pfmDataSize_);
                }
                if ((this.bitField0_ & 4) == 4) {
                    codedOutputStream.writeBytes(3, this.pfmData_);
                }
            }

            /**
             * Example: pkgId "p", pfmDataSize 127 and 127 bytes give (1 + 1 + 1) + (1 + 1) + (1 +
             * 1 + 127) = 134; at 128 both varints grow to 2 bytes, giving 3 + 3 + 131 = 137.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeStringSize(1, this.pkgId_);
                }
                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeInt32Size(2, this.pfmDataSize_);
                }
                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeBytesSize(3, this.pfmData_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(UploadPfmData prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Created without a builder so no bit is set.
                defaultInstance = new UploadPfmData(true);
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadPfmData.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadPfmData, Builder> {
                private int bitField0_;
                private String pkgId_ = "";
                private int pfmDataSize_ = 0;
                /**
                 * Starts empty rather than null.
                 */
                private ByteString pfmData_ = ByteString.EMPTY;

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadPfmData getDefaultInstanceForType() {
                    return UploadPfmData.getDefaultInstance();
                }

                public UploadPfmData build() {
                    return buildPartial();
                }

                /**
                 * Copies the three values and the bits into a new UploadPfmData.
                 */
                public UploadPfmData buildPartial() {
                    UploadPfmData uploadPfmData = new UploadPfmData(this);
                    uploadPfmData.pkgId_ = this.pkgId_;
                    uploadPfmData.pfmDataSize_ = this.pfmDataSize_;
                    uploadPfmData.pfmData_ = this.pfmData_;
                    uploadPfmData.bitField0_ = this.bitField0_;
                    return uploadPfmData;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadPfmData other) {
                    // Each field set in other replaces this builder's; pfmData is replaced whole.
                    if (other != UploadPfmData.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            setPkgId(other.getPkgId());
                        }
                        if ((other.bitField0_ & 2) == 2) {
                            setPfmDataSize(other.getPfmDataSize());
                        }
                        if ((other.bitField0_ & 4) == 4) {
                            setPfmData(other.getPfmData());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Tag 10 (pkgId), 16 = 2*8 + 0 (varint pfmDataSize), 26 = 3*8 + 2 (pfmData).
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = pkgId, 16 = pfmDataSize, 26 = pfmData
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            this.bitField0_ |= 1;
                            this.pkgId_ = codedInputStream.readString();
                        } else if (readTag == 16) {
                            this.bitField0_ |= 2;
                            this.pfmDataSize_ = codedInputStream.readInt32();
                        } else if (readTag == 26) {
                            this.bitField0_ |= 4;
                            // readBytes reads the length prefix and then exactly that many bytes.
                            this.pfmData_ = codedInputStream.readBytes();
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Null throws and leaves the builder unchanged.
                 */
                public Builder setPkgId(String value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.pkgId_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }

                /**
                 * Sets bit 2 even for 0.
                 */
                public Builder setPfmDataSize(int value) {
                    this.bitField0_ |= 2;
                    this.pfmDataSize_ = value;
                    return this;
                }

                /**
                 * Null throws; an empty ByteString is accepted and still sets bit 4.
                 */
                public Builder setPfmData(ByteString value) {
                    if (value != null) {
                        this.bitField0_ |= 4;
                        this.pfmData_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }
            }
        }

        /**
         * Ends the platform package upload named by pkgId; its single string is field 1.
         */
        public static final class UploadPfmEnd extends GeneratedMessageLite {
            private static final UploadPfmEnd defaultInstance;
            private static final long serialVersionUID = 0;
            /**
             * Bit 1 marks pkgId as set.
             */
            private int bitField0_;
            private String pkgId_;
            private int memoizedSerializedSize = -1;

            private UploadPfmEnd(Builder builder) {
                super(builder);
            }

            /**
             * Used only for defaultInstance.
             */
            private UploadPfmEnd(boolean noInit) {
            }

            public static UploadPfmEnd getDefaultInstance() {
                return defaultInstance;
            }

            public UploadPfmEnd getDefaultInstanceForType() {
                return defaultInstance;
            }

            public String getPkgId() {
                return this.pkgId_;
            }

            /**
             * Only the static block calls this; pkgId defaults to "".
             */
            private void initFields() {
                this.pkgId_ = "";
            }

            /**
             * Every field is optional, so a message is always complete.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Writes tag 10 and pkgId only when bit 1 is set.
             */
            public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    codedOutputStream.writeString(1, this.pkgId_);
                }
            }

            /**
             * Example: pkgId "p1" gives 1 + 1 + 2 = 4 bytes.
             */
            public int getSerializedSize() {
                int memoized = this.memoizedSerializedSize;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeStringSize(1, this.pkgId_);
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Builder newBuilder(UploadPfmEnd prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            static {
                // Created without a builder so its bit stays clear.
                defaultInstance = new UploadPfmEnd(true);
                defaultInstance.initFields();
            }

            /**
             * Mutable counterpart of UploadPfmEnd.
             */
            public static final class Builder extends GeneratedMessageLite.Builder<UploadPfmEnd, Builder> {
                private int bitField0_;
                private String pkgId_ = "";

                private Builder() {
                }

                private static Builder create() {
                    return new Builder();
                }

                public UploadPfmEnd getDefaultInstanceForType() {
                    return UploadPfmEnd.getDefaultInstance();
                }

                public UploadPfmEnd build() {
                    return buildPartial();
                }

                /**
                 * Copies pkgId and the bit into a new UploadPfmEnd.
                 */
                public UploadPfmEnd buildPartial() {
                    UploadPfmEnd uploadPfmEnd = new UploadPfmEnd(this);
                    uploadPfmEnd.pkgId_ = this.pkgId_;
                    uploadPfmEnd.bitField0_ = this.bitField0_;
                    return uploadPfmEnd;
                }

                /**
                 * Fields set on other replace this builder's values; message fields are merged.
                 */
                public Builder mergeFrom(UploadPfmEnd other) {
                    // Skips the default instance; a set pkgId in other replaces this one.
                    if (other != UploadPfmEnd.getDefaultInstance()) {
                        if ((other.bitField0_ & 1) == 1) {
                            setPkgId(other.getPkgId());
                        }
                    }
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                /**
                 * Only tag 10 is known; a repeated one keeps the last value, and other tags go to
                 * the library.
                 */
                public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                    // Tags: 10 = pkgId
                    while (true) {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            return this;
                        } else if (readTag == 10) {
                            this.bitField0_ |= 1;
                            this.pkgId_ = codedInputStream.readString();
                        } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    }
                }

                /**
                 * Null throws and leaves the builder unchanged.
                 */
                public Builder setPkgId(String value) {
                    if (value != null) {
                        this.bitField0_ |= 1;
                        this.pkgId_ = value;
                        return this;
                    }
                    throw new NullPointerException();
                }
            }
        }
    }

    /**
     * The head unit's answer. resId repeats the reqId it answers (8 is the install result that
     * follows an upload), resStatus is 0 on success, and the resGet* texts are JSON.
     */
    public static final class Res extends GeneratedMessageLite {
        /**
         * Shared empty Res with every bit clear; it is what the merge code compares against by
         * identity.
         */
        private static final Res defaultInstance;
        private static final long serialVersionUID = 0;
        /**
         * Bits follow field numbers 1 to 7: 1 resId, 2 resStatus, 4 resGetDeviceInfo, 8
         * resSetSyncResults, 16 resGetUnsyncInfos, 32 resGetInstalledAppInfos, 64
         * resInstallAppResult.
         */
        private int bitField0_;
        private int resId_;
        private int resStatus_;
        private String resGetDeviceInfo_;
        private String resSetSyncResults_;
        private String resGetUnsyncInfos_;
        private String resGetInstalledAppInfos_;
        private String resInstallAppResult_;
        /**
         * -1 until first computed; 0 is a valid cached size.
         */
        private int memoizedSerializedSize = -1;

        private Res(Builder builder) {
            super(builder);
        }

        /**
         * Used only for defaultInstance; fields stay unset until initFields.
         */
        private Res(boolean noInit) {
        }

        public static Res getDefaultInstance() {
            return defaultInstance;
        }

        public Res getDefaultInstanceForType() {
            return defaultInstance;
        }

        public int getResId() {
            return this.resId_;
        }

        /**
         * Reads 0 both when the head unit sent 0 and when field 2 is absent, as the getter does
         * not look at the bit.
         */
        public int getResStatus() {
            return this.resStatus_;
        }

        /**
         * "" when the field is absent; the JSON text is not parsed here.
         */
        public String getResGetDeviceInfo() {
            return this.resGetDeviceInfo_;
        }

        public String getResSetSyncResults() {
            return this.resSetSyncResults_;
        }

        public String getResGetUnsyncInfos() {
            return this.resGetUnsyncInfos_;
        }

        public String getResGetInstalledAppInfos() {
            return this.resGetInstalledAppInfos_;
        }

        public String getResInstallAppResult() {
            return this.resInstallAppResult_;
        }

        /**
         * Only the static block calls this; ints default to 0 and strings to "".
         */
        private void initFields() {
            this.resId_ = 0;
            this.resStatus_ = 0;
            this.resGetDeviceInfo_ = "";
            this.resSetSyncResults_ = "";
            this.resGetUnsyncInfos_ = "";
            this.resGetInstalledAppInfos_ = "";
            this.resInstallAppResult_ = "";
        }

        /**
         * Every field is optional, so a message is always complete.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Writes set fields in field order; the two ints are varints and the rest length-delimited
         * strings.
         */
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                codedOutputStream.writeInt32(1, this.resId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                codedOutputStream.writeInt32(2, this.resStatus_);
            }
            if ((this.bitField0_ & 4) == 4) {
                codedOutputStream.writeString(3, this.resGetDeviceInfo_);
            }
            if ((this.bitField0_ & 8) == 8) {
                codedOutputStream.writeString(4, this.resSetSyncResults_);
            }
            if ((this.bitField0_ & 16) == 16) {
                codedOutputStream.writeString(5, this.resGetUnsyncInfos_);
            }
            if ((this.bitField0_ & 32) == 32) {
                codedOutputStream.writeString(6, this.resGetInstalledAppInfos_);
            }
            if ((this.bitField0_ & 64) == 64) {
                codedOutputStream.writeString(7, this.resInstallAppResult_);
            }
        }

        /**
         * Example: resId 8 and resStatus 0, both set, give 2 + 2 = 4 bytes; a resStatus left unset
         * would give 2.
         */
        public int getSerializedSize() {
            int memoized = this.memoizedSerializedSize;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeInt32Size(1, this.resId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.resStatus_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeStringSize(3, this.resGetDeviceInfo_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeStringSize(4, this.resSetSyncResults_);
            }
            if ((this.bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeStringSize(5, this.resGetUnsyncInfos_);
            }
            if ((this.bitField0_ & 32) == 32) {
                size += CodedOutputStream.computeStringSize(6, this.resGetInstalledAppInfos_);
            }
            if ((this.bitField0_ & 64) == 64) {
                size += CodedOutputStream.computeStringSize(7, this.resInstallAppResult_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Incoming answers flow through the library's mergeFrom(ByteString) into Builder's tag
         * loop, then buildPartial; empty bytes give a Res whose getters all return defaults, and
         * malformed input surfaces as InvalidProtocolBufferException.
         */
        public static Res parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(byteString).buildPartial();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Seeds a builder from prototype's set fields.
         */
        public static Builder newBuilder(Res prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Created without a builder so every bit stays clear.
            defaultInstance = new Res(true);
            // Sets the default values on the shared default instance.
            defaultInstance.initFields();
        }

        /**
         * Mutable counterpart of Res with the same fields and bit layout.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<Res, Builder> {
            private int bitField0_;
            private int resId_ = 0;
            private int resStatus_ = 0;
            private String resGetDeviceInfo_ = "";
            private String resSetSyncResults_ = "";
            private String resGetUnsyncInfos_ = "";
            private String resGetInstalledAppInfos_ = "";
            private String resInstallAppResult_ = "";

            private Builder() {
            }

            private static Builder create() {
                return new Builder();
            }

            public Res getDefaultInstanceForType() {
                return Res.getDefaultInstance();
            }

            /**
             * Nothing is required, so build returns buildPartial's result unchecked.
             */
            public Res build() {
                return buildPartial();
            }

            /**
             * Copies every value and the bits into a new Res.
             */
            public Res buildPartial() {
                Res res = new Res(this);
                res.resId_ = this.resId_;
                res.resStatus_ = this.resStatus_;
                res.resGetDeviceInfo_ = this.resGetDeviceInfo_;
                res.resSetSyncResults_ = this.resSetSyncResults_;
                res.resGetUnsyncInfos_ = this.resGetUnsyncInfos_;
                res.resGetInstalledAppInfos_ = this.resGetInstalledAppInfos_;
                res.resInstallAppResult_ = this.resInstallAppResult_;
                res.bitField0_ = this.bitField0_;
                return res;
            }

            /**
             * Fields set on other replace this builder's values; message fields are merged.
             */
            public Builder mergeFrom(Res other) {
                // All fields are ints or strings, so each one set in other overwrites this
                // builder's and the rest stay.
                if (other != Res.getDefaultInstance()) {
                    if ((other.bitField0_ & 1) == 1) {
                        setResId(other.getResId());
                    }
                    if ((other.bitField0_ & 2) == 2) {
                        setResStatus(other.getResStatus());
                    }
                    if ((other.bitField0_ & 4) == 4) {
                        setResGetDeviceInfo(other.getResGetDeviceInfo());
                    }
                    if ((other.bitField0_ & 8) == 8) {
                        setResSetSyncResults(other.getResSetSyncResults());
                    }
                    if ((other.bitField0_ & 16) == 16) {
                        setResGetUnsyncInfos(other.getResGetUnsyncInfos());
                    }
                    if ((other.bitField0_ & 32) == 32) {
                        setResGetInstalledAppInfos(other.getResGetInstalledAppInfos());
                    }
                    if ((other.bitField0_ & 64) == 64) {
                        setResInstallAppResult(other.getResInstallAppResult());
                    }
                }
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Tags 8 and 16 are the varint fields 1 and 2; 26 to 58 are strings for fields 3 to 7,
             * each n*8 + 2. A repeated field keeps the last value.
             */
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                // Tags: 8 = resId, 16 = resStatus, 26 = resGetDeviceInfo, 34 = resSetSyncResults, 42 = resGetUnsyncInfos, 50 = resGetInstalledAppInfos, 58 = resInstallAppResult
                while (true) {
                    int readTag = codedInputStream.readTag();
                    if (readTag == 0) {
                        return this;
                    } else if (readTag == 8) {
                        this.bitField0_ |= 1;
                        this.resId_ = codedInputStream.readInt32();
                    } else if (readTag == 16) {
                        this.bitField0_ |= 2;
                        // Tag 16 = 2*8 + 0, read as a signed 32-bit varint.
                        this.resStatus_ = codedInputStream.readInt32();
                    } else if (readTag == 26) {
                        this.bitField0_ |= 4;
                        this.resGetDeviceInfo_ = codedInputStream.readString();
                    } else if (readTag == 34) {
                        this.bitField0_ |= 8;
                        this.resSetSyncResults_ = codedInputStream.readString();
                    } else if (readTag == 42) {
                        this.bitField0_ |= 16;
                        this.resGetUnsyncInfos_ = codedInputStream.readString();
                    } else if (readTag == 50) {
                        this.bitField0_ |= 32;
                        this.resGetInstalledAppInfos_ = codedInputStream.readString();
                    } else if (readTag == 58) {
                        this.bitField0_ |= 64;
                        // Tag 58 = 7*8 + 2, the last field.
                        this.resInstallAppResult_ = codedInputStream.readString();
                    } else if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                        return this;
                    }
                }
            }

            /**
             * A primitive needs no null check; bit 1 is set even for 0.
             */
            public Builder setResId(int value) {
                this.bitField0_ |= 1;
                this.resId_ = value;
                return this;
            }

            /**
             * Sets bit 2 even for 0, so an explicit status 0 is written while an unset one is not.
             */
            public Builder setResStatus(int value) {
                this.bitField0_ |= 2;
                this.resStatus_ = value;
                return this;
            }

            /**
             * Null throws NullPointerException and leaves bit 4 and the value unchanged; the
             * string setters below follow the same rule.
             */
            public Builder setResGetDeviceInfo(String value) {
                if (value != null) {
                    this.bitField0_ |= 4;
                    this.resGetDeviceInfo_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setResSetSyncResults(String value) {
                if (value != null) {
                    this.bitField0_ |= 8;
                    this.resSetSyncResults_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setResGetUnsyncInfos(String value) {
                if (value != null) {
                    this.bitField0_ |= 16;
                    this.resGetUnsyncInfos_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setResGetInstalledAppInfos(String value) {
                if (value != null) {
                    this.bitField0_ |= 32;
                    this.resGetInstalledAppInfos_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Sets bit 64, the highest bit Res uses.
             */
            public Builder setResInstallAppResult(String value) {
                if (value != null) {
                    this.bitField0_ |= 64;
                    this.resInstallAppResult_ = value;
                    return this;
                }
                throw new NullPointerException();
            }
        }
    }
}
