package com.renvitix.buildingGameNativelib;

public final class R {

    private R() {
    }

    public static final class xml {

        public static final int file_paths = 0x7f0e0000;

        private xml() {
        }
    }
}
