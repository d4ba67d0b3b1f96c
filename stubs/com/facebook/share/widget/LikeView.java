// Stand-in for the Facebook SDK's LikeView: only its object types are used.
package com.facebook.share.widget;

public class LikeView {

    public enum ObjectType {
        UNKNOWN("unknown"),
        OPEN_GRAPH("open_graph"),
        PAGE("page");

        private final String stringValue;

        ObjectType(String stringValue) {
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}
