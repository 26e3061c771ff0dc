package com.google.crypto.tink.shaded.protobuf;

/** Stand-in for one of Tink's shaded protobuf types (renamed by the app's build); none of its members are called. */
public class j_2 {
}
