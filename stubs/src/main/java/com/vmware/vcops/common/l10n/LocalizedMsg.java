// Stand-in for the host's localized message: the plain text; the namespace is not looked up.
package com.vmware.vcops.common.l10n;

public class LocalizedMsg {

    private final String message;

    public LocalizedMsg(String message) {
        this.message = message;
    }

    public static LocalizedMsg _tr(Namespace namespace, String message) {
        return new LocalizedMsg(message);
    }

    @Override
    public String toString() {
        return message;
    }

    public static class Namespace {
        public Namespace(String name) {
        }
    }
}
