package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub;

/**
 * 网络连接类型
 *
 */
public enum  EmptyHolder {
    /**
     * Each constant carries the display name that getNetName returns. ERROR and OTHER use
     * localized labels.
     */
    ERROR("网络异常"),
    WIFI("WIFI"),MOBILE_2G("2G"),
    MOBILE_3G("3G"),
    MOBILE_4G("4G"),
    OTHER("其他");

    private String netName;

    EmptyHolder(String netName) {
        this.netName = netName;
    }

    public static EmptyHolder createOther(String netName ) {
        EmptyHolder TaskEvent = OTHER;
        TaskEvent.netName = netName;
        return TaskEvent;
    }


    public String getNetName() {
        return netName;
    }
}
