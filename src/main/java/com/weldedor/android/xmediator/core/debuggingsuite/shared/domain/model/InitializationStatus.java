/*
 * Models initialization state as six singleton classes, each with a private constructor and a
 * public INSTANCE. Equality goes by class, hashCode returns a fixed per-class constant, and
 * toString gives the bare state name, so values can be compared with equals, used as map keys or
 * logged. The Sdk-prefixed states are separate types from Succeeded and Failed, so a check for one
 * never matches the other.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model;

import org.jetbrains.annotations.NotNull;

/**
 * Initialization status of the SDK and its networks.
 **/
public interface InitializationStatus {

    /**
     * Obtained through INSTANCE because the constructor is private.
     */
    final class SdkSucceeded implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.SdkSucceeded INSTANCE = new InitializationStatus.SdkSucceeded();

        private SdkSucceeded() {}

        /**
         * Every state uses this same shape: true for the same object, false for null or another
         * class, and otherwise true, so any SdkSucceeded equals INSTANCE.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.SdkSucceeded)) {
                return false;
            }
            return true;
        }

        /**
         * A constant unrelated to any field keeps hashCode consistent with class-based equals.
         */
        @Override
        public int hashCode() {
            return -1634740989;
        }

        @Override
        @NotNull
        public String toString() {
            // Returns the bare state name with no field values, since the class holds none.
            return "SdkSucceeded";
        }
    }

    /**
     * A distinct type from Failed, so equals between the two returns false.
     */
    final class SdkFailed implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.SdkFailed INSTANCE = new InitializationStatus.SdkFailed();

        private SdkFailed() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.SdkFailed)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return -130722597;
        }

        @Override
        @NotNull
        public String toString() {
            return "SdkFailed";
        }
    }

    /**
     * Distinct from SdkSucceeded, because the instanceof check in either equals rejects the other.
     */
    final class Succeeded implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.Succeeded INSTANCE = new InitializationStatus.Succeeded();

        private Succeeded() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.Succeeded)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 1755999781;
        }

        @Override
        @NotNull
        public String toString() {
            return "Succeeded";
        }
    }

    /**
     * A singleton with no payload, so it carries no progress detail.
     */
    final class Initializing implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.Initializing INSTANCE = new InitializationStatus.Initializing();

        private Initializing() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.Initializing)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 504418825;
        }

        @Override
        @NotNull
        public String toString() {
            return "Initializing";
        }
    }

    /**
     * Carries no error or cause, so callers learn what happened from the type alone.
     */
    final class Failed implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.Failed INSTANCE = new InitializationStatus.Failed();

        private Failed() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.Failed)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return -1002692871;
        }

        @Override
        @NotNull
        public String toString() {
            return "Failed";
        }
    }

    /**
     * Another field-less singleton, where == and equals give the same result because this code
     * creates only INSTANCE.
     */
    final class SdkNotInitialized implements InitializationStatus {
        @NotNull
        public static final InitializationStatus.SdkNotInitialized INSTANCE = new InitializationStatus.SdkNotInitialized();

        private SdkNotInitialized() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InitializationStatus.SdkNotInitialized)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 1034810527;
        }

        @Override
        @NotNull
        public String toString() {
            return "SdkNotInitialized";
        }
    }
}
