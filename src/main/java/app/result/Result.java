/*
 * Encodes an outcome as a plain Object, where a Failure wrapper holding an exception marks an
 * error. exceptionOrNull returns that exception for a Failure and null for any other value,
 * including null.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj instanceof Failure) {
                // Two failures are equal when their exceptions are equal; Throwable does not
                // override equals, so unless a subclass does, this means the same instance.
                return Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
            }
            return false;
        }

        @Override // java.lang.Object
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override // java.lang.Object
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }
}
