package com.google.crypto.tink.shaded.protobuf;

/** Stand-in for Tink's shaded protobuf parse exception (renamed by the app's build). */
public class g0_2 extends Exception {
}
