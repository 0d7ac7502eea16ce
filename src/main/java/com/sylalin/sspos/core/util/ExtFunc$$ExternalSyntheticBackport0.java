/*
 * Declares an empty final class with no fields or methods.
 */
package com.sylalin.sspos.core.util;

public final class ExtFunc$$ExternalSyntheticBackport0 {
}
