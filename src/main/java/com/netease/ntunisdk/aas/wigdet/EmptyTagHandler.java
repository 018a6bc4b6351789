/*
 * A tag handler with no members of its own, passed to NtSdkTagParser where no custom tag handling
 * is needed.
 */
package com.netease.ntunisdk.aas.wigdet;

final class EmptyTagHandler implements NtSdkTagParser.TagHandler {
}
