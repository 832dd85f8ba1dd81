/*
 * A protocol-buffers lite message with three optional fields: an int32 `type` (field 1), a string
 * `strType` (field 2) and an opaque byte payload `protoBuf` (field 3). Presence of each field is
 * tracked by bits 1, 2 and 4 of `bitField0_`, a layout shared by the immutable `NCIpcCmd` and its
 * mutable `Builder`. Every `parseFrom` variant fills a fresh `Builder` from tagged input and
 * finishes with `buildParsed`, which rejects input lacking `strType` or `protoBuf`. The message
 * caches its validity check and its encoded size, and converts `strType` between `String` and
 * `ByteString` lazily.
 */
package com.zaldemex.iautolinkpro.websocket.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the message types only; the private constructor keeps it from being instantiated.
 */
public final class NCIpcCmdJava {
    private NCIpcCmdJava() {
    }

    /**
     * There are no extensions to register, so this leaves the registry unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view shared by the message and its builder, so callers can inspect either one the
     * same way.
     */
    public interface NCIpcCmdOrBuilder extends MessageLiteOrBuilder {
        boolean hasType();

        int getType();

        boolean hasStrType();

        String getStrType();

        boolean hasProtoBuf();

        ByteString getProtoBuf();
    }

    /**
     * Immutable once built: its fields are filled by `Builder.buildPartial`, and afterwards only
     * the cached forms of `strType_` and the memo fields change.
     */
    public static final class NCIpcCmd extends GeneratedMessageLite implements NCIpcCmdOrBuilder {
        public static final int STR_TYPE_FIELD_NUMBER = 2;
        public static final int PROTO_BUF_FIELD_NUMBER = 3;
        private static final NCIpcCmd defaultInstance;
        public static final int TYPE_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        /**
         * Bit 1 marks type, bit 2 strType and bit 4 protoBuf; the `has*` methods test these bits,
         * so a field explicitly set to 0 or "" still counts as present.
         */
        private int bitField0_;
        private ByteString protoBuf_;
        /**
         * Holds either a `String` or a `ByteString`: parsing stores raw bytes, and the getters
         * swap in the other form on demand.
         */
        private Object strType_;
        private int type_;
        /**
         * Tri-state cache: -1 means not yet computed, 0 false, 1 true.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 means not yet computed; the value stays valid because field contents do not change
         * after building.
         */
        private int memoizedSerializedSize = -1;

        private NCIpcCmd(Builder builder) {
            super(builder);
        }

        /**
         * Used only for the default instance, whose fields are filled afterwards by `initFields`
         * in the static block.
         */
        private NCIpcCmd(boolean noInit) {
        }

        public static NCIpcCmd getDefaultInstance() {
            return defaultInstance;
        }

        public NCIpcCmd getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasType() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getType() {
            return this.type_;
        }

        public boolean hasStrType() {
            return (this.bitField0_ & 2) == 2;
        }

        /**
         * Decoded text is cached only for valid UTF-8, so that `getStrTypeBytes` later re-sends
         * the original bytes; re-encoding text decoded from invalid bytes would not reproduce
         * them.
         */
        public String getStrType() {
            Object ref = this.strType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            // Cache the decoded string only when the bytes are valid UTF-8
            if (Internal.isValidUtf8(byteString)) {
                this.strType_ = stringUtf8;
            }
            return stringUtf8;
        }

        /**
         * Encodes a `String` once and caches the result, so that `getSerializedSize` and `writeTo`
         * both reuse the same bytes.
         */
        private ByteString getStrTypeBytes() {
            Object ref = this.strType_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.strType_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public boolean hasProtoBuf() {
            return (this.bitField0_ & 4) == 4;
        }

        public ByteString getProtoBuf() {
            return this.protoBuf_;
        }

        /**
         * Called only for the default instance; its `bitField0_` stays 0, so every `has*` check on
         * it returns false.
         */
        private void initFields() {
            this.type_ = 0;
            this.strType_ = "";
            this.protoBuf_ = ByteString.EMPTY;
        }

        /**
         * `strType` and `protoBuf` must both be present, while `type` is optional; for example, a
         * message holding only `type` = 5 yields false, and 0 is cached.
         */
        public final boolean isInitialized() {
            boolean result = false;
            byte memoized = this.memoizedIsInitialized;
            if (memoized != -1) {
                if (memoized == 1) {
                    result = true;
                }
                return result;
            } else if (!hasStrType()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasProtoBuf()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            // The return value is ignored; the call fills `memoizedSerializedSize` before any
            // bytes are written.
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                // Fields are written in field-number order, each only when its presence bit is
                // set.
                codedOutputStream.writeInt32(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                codedOutputStream.writeBytes(2, getStrTypeBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                codedOutputStream.writeBytes(3, this.protoBuf_);
            }
        }

        public int getSerializedSize() {
            int memoized = this.memoizedSerializedSize;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                // Worked size: `type` = 1 takes 2 bytes (tag plus a one-byte varint); `strType`
                // "ab" takes 4 (tag, length, 2 bytes); a 3-byte `protoBuf` takes 5, giving 11 in
                // total. A negative `type` takes 11 bytes alone, because int32 negatives are
                // encoded as 10-byte varints.
                size = 0 + CodedOutputStream.computeInt32Size(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeBytesSize(2, getStrTypeBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeBytesSize(3, this.protoBuf_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Each parse overload builds through a new `Builder`, and `buildParsed` turns a missing
         * required field into an `InvalidProtocolBufferException`.
         */
        public static NCIpcCmd parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(byteString).buildParsed();
        }

        public static NCIpcCmd parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(byteString, extensionRegistryLite).buildParsed();
        }

        public static NCIpcCmd parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static NCIpcCmd parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistryLite).buildParsed();
        }

        public static NCIpcCmd parseFrom(InputStream inputStream) throws IOException {
            return newBuilder().mergeFrom(inputStream).buildParsed();
        }

        public static NCIpcCmd parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return newBuilder().mergeFrom(inputStream, extensionRegistryLite).buildParsed();
        }

        /**
         * Returns null when `mergeDelimitedFrom` reports false, which happens when the stream ends
         * before any message begins.
         */
        public static NCIpcCmd parseDelimitedFrom(InputStream inputStream) throws IOException {
            Builder newBuilder = newBuilder();
            if (newBuilder.mergeDelimitedFrom(inputStream)) {
                return newBuilder.buildParsed();
            }
            return null;
        }

        public static NCIpcCmd parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            Builder newBuilder = newBuilder();
            if (newBuilder.mergeDelimitedFrom(inputStream, extensionRegistryLite)) {
                return newBuilder.buildParsed();
            }
            return null;
        }

        public static NCIpcCmd parseFrom(CodedInputStream codedInputStream) throws IOException {
            return newBuilder().mergeFrom(codedInputStream).buildParsed();
        }

        public static NCIpcCmd parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return newBuilder().mergeFrom(codedInputStream, extensionRegistryLite).buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the fields that are present in the prototype.
         */
        public static Builder newBuilder(NCIpcCmd prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // `getDefaultInstance` hands out this single shared object, and `Builder.mergeFrom`
            // recognises it by identity.
            defaultInstance = new NCIpcCmd(true);
            defaultInstance.initFields();
        }

        /**
         * Mutable counterpart that uses the same presence-bit layout as the message.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<NCIpcCmd, Builder> implements NCIpcCmdOrBuilder {
            private int bitField0_;
            private int type_;
            private Object strType_ = "";
            private ByteString protoBuf_ = ByteString.EMPTY;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * The masks -2, -3 and -5 are ~1, ~2 and ~4, which clear the presence bits of `type`,
             * `strType` and `protoBuf` respectively.
             */
            public Builder clear() {
                super.clear();
                this.type_ = 0;
                this.bitField0_ &= -2;
                this.strType_ = "";
                this.bitField0_ &= -3;
                this.protoBuf_ = ByteString.EMPTY;
                this.bitField0_ &= -5;
                return this;
            }

            /**
             * Snapshots the current state with `buildPartial` and merges it into a fresh builder,
             * so only present fields are carried over.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public NCIpcCmd getDefaultInstanceForType() {
                return NCIpcCmd.getDefaultInstance();
            }

            /**
             * Throws the unchecked exception produced by `newUninitializedMessageException` when
             * `strType` or `protoBuf` is missing.
             */
            public NCIpcCmd build() {
                NCIpcCmd buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw newUninitializedMessageException(buildPartial);
            }

            /**
             * Same check as `build`, but for parse paths the failure is converted to the checked
             * `InvalidProtocolBufferException`.
             */
            private NCIpcCmd buildParsed() throws InvalidProtocolBufferException {
                NCIpcCmd buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw newUninitializedMessageException(buildPartial).asInvalidProtocolBufferException();
            }

            /**
             * Copies all three values whether or not they are set, but copies only the presence
             * bits that are set; for example, a builder `bitField0_` of 6 gives the message 0|2|4
             * = 6, leaving `hasType` false.
             */
            public NCIpcCmd buildPartial() {
                NCIpcCmd nCIpcCmd = new NCIpcCmd(this);
                // Starts at 1 and drops to 0 when `type` is absent, which saves one OR operation.
                int toBitField = 1;
                int fromBitField = this.bitField0_;
                if ((fromBitField & 1) != 1) {
                    toBitField = 0;
                }
                nCIpcCmd.type_ = this.type_;
                if ((fromBitField & 2) == 2) {
                    toBitField |= 2;
                }
                nCIpcCmd.strType_ = this.strType_;
                if ((fromBitField & 4) == 4) {
                    toBitField |= 4;
                }
                nCIpcCmd.protoBuf_ = this.protoBuf_;
                nCIpcCmd.bitField0_ = toBitField;
                return nCIpcCmd;
            }

            /**
             * Merging the shared default instance is skipped; otherwise each present field in
             * `other` overwrites this builder's value.
             */
            public Builder mergeFrom(NCIpcCmd other) {
                if (other != NCIpcCmd.getDefaultInstance()) {
                    if (other.hasType()) {
                        setType(other.getType());
                    }
                    if (other.hasStrType()) {
                        // Goes through `getStrType`, so bytes from `other` arrive here as decoded
                        // text.
                        setStrType(other.getStrType());
                    }
                    if (other.hasProtoBuf()) {
                        setProtoBuf(other.getProtoBuf());
                    }
                }
                return this;
            }

            /**
             * Recomputed on every call, because a builder's fields can still change.
             */
            public final boolean isInitialized() {
                return hasStrType() && hasProtoBuf();
            }

            /**
             * Each tag is field number << 3 | wire type: 1<<3|0 = 8, 2<<3|2 = 18, 3<<3|2 = 26. A
             * field repeated in the input keeps its last value.
             */
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                // Tags: 8 = type (varint), 18 = strType (bytes), 26 = protoBuf (bytes)
                while (true) {
                    int readTag = codedInputStream.readTag();
                    // A tag of 0 means the input is exhausted.
                    if (readTag == 0) {
                        return this;
                    }
                    if (readTag == 8) {
                        this.bitField0_ |= 1;
                        this.type_ = codedInputStream.readInt32();
                    } else if (readTag == 18) {
                        this.bitField0_ |= 2;
                        // Raw bytes are stored here, and decoding is deferred to `getStrType`.
                        this.strType_ = codedInputStream.readBytes();
                    } else if (readTag != 26) {
                        // Unknown fields are skipped; a false result from `parseUnknownField`
                        // means an end-group tag, which ends this message.
                        if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                            return this;
                        }
                    } else {
                        this.bitField0_ |= 4;
                        this.protoBuf_ = codedInputStream.readBytes();
                    }
                }
            }

            public boolean hasType() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getType() {
                return this.type_;
            }

            public Builder setType(int value) {
                this.bitField0_ |= 1;
                this.type_ = value;
                return this;
            }

            public Builder clearType() {
                this.bitField0_ &= -2;
                this.type_ = 0;
                return this;
            }

            public boolean hasStrType() {
                return (this.bitField0_ & 2) == 2;
            }

            /**
             * Unlike the message's getter, this one caches the decoded text even when the bytes
             * are not valid UTF-8.
             */
            public String getStrType() {
                Object ref = this.strType_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String stringUtf8 = ((ByteString) ref).toStringUtf8();
                this.strType_ = stringUtf8;
                return stringUtf8;
            }

            /**
             * A null value throws instead of being stored, so `strType_` always holds a `String`
             * or a `ByteString`.
             */
            public Builder setStrType(String value) {
                if (value != null) {
                    this.bitField0_ |= 2;
                    this.strType_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearStrType() {
                this.bitField0_ &= -3;
                // Resets the field to the default instance's value, which is "".
                this.strType_ = NCIpcCmd.getDefaultInstance().getStrType();
                return this;
            }

            /**
             * Package-private entry point that stores bytes as they are, leaving decoding to
             * `getStrType`.
             */
            void setStrType(ByteString byteString) {
                this.bitField0_ |= 2;
                this.strType_ = byteString;
            }

            public boolean hasProtoBuf() {
                return (this.bitField0_ & 4) == 4;
            }

            public ByteString getProtoBuf() {
                return this.protoBuf_;
            }

            /**
             * A null value throws rather than clearing the field; use `clearProtoBuf` for that.
             */
            public Builder setProtoBuf(ByteString byteString) {
                if (byteString != null) {
                    this.bitField0_ |= 4;
                    this.protoBuf_ = byteString;
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearProtoBuf() {
                this.bitField0_ &= -5;
                // Resets the field to the default instance's value, which is `ByteString.EMPTY`.
                this.protoBuf_ = NCIpcCmd.getDefaultInstance().getProtoBuf();
                return this;
            }
        }
    }
}
