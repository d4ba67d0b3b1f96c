// Stand-in for the LINE SDK's LineAuthenticationParams: the scopes and UI locale of a login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineAuthenticationParams {

    final List<Scope> scopes;
    final Locale uiLocale;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        uiLocale = builder.uiLocale;
    }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();
        private Locale uiLocale;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes != null ? new ArrayList<>(scopes) : new ArrayList<Scope>();
            return this;
        }

        public Builder uiLocale(Locale uiLocale) {
            this.uiLocale = uiLocale;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
