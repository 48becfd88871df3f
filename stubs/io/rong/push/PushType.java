// Stands in for RongCloud's Push SDK (io.rong.push.PushType): the channel a push came through.
package io.rong.push;

public enum PushType {
    RONG("RONG");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
