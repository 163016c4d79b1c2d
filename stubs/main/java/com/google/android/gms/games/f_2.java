package com.google.android.gms.games;

/** Stand-in for the games API options and their builder, under the shrunk build's names. */
public class f_2 {
    final boolean showConnectingPopup;

    f_2(boolean showConnectingPopup) {
        this.showConnectingPopup = showConnectingPopup;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private boolean showConnectingPopup;

        public Builder a(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
            return this;
        }

        public f_2 a() {
            return new f_2(showConnectingPopup);
        }
    }
}
