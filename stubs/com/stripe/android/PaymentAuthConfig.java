// Stand-in for the Stripe Android SDK's PaymentAuthConfig: the 3-D Secure 2 settings the app passes
// before confirming a payment. The stand-in runs no authentication screen, so it only keeps them.
package com.stripe.android;

public class PaymentAuthConfig {
    private static PaymentAuthConfig sInstance;

    private final Stripe3ds2Config stripe3ds2Config;

    private PaymentAuthConfig(Stripe3ds2Config stripe3ds2Config) {
        this.stripe3ds2Config = stripe3ds2Config;
    }

    public static void init(PaymentAuthConfig config) {
        sInstance = config;
    }

    public static class Builder {
        private Stripe3ds2Config stripe3ds2Config;

        public Builder set3ds2Config(Stripe3ds2Config config) {
            this.stripe3ds2Config = config;
            return this;
        }

        public PaymentAuthConfig build() {
            return new PaymentAuthConfig(stripe3ds2Config);
        }
    }

    public static class Stripe3ds2Config {
        private final int timeout;
        private final Stripe3ds2UiCustomization uiCustomization;

        private Stripe3ds2Config(int timeout, Stripe3ds2UiCustomization uiCustomization) {
            this.timeout = timeout;
            this.uiCustomization = uiCustomization;
        }

        public static class Builder {
            private int timeout;
            private Stripe3ds2UiCustomization uiCustomization;

            public Builder setTimeout(int timeout) {
                this.timeout = timeout;
                return this;
            }

            public Builder setUiCustomization(Stripe3ds2UiCustomization uiCustomization) {
                this.uiCustomization = uiCustomization;
                return this;
            }

            public Stripe3ds2Config build() {
                return new Stripe3ds2Config(timeout, uiCustomization);
            }
        }
    }

    public static class Stripe3ds2UiCustomization {
        public static class Builder {
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
