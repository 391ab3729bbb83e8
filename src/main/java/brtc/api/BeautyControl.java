package brtc.api;

/**
 * 美颜控制接口
 */
public interface BeautyControl {
    /**
     * 设置美颜级别
     *
     * @param beautyLevel 取值范围0 - 1； 0表示关闭
     */
    void setBeautyLevel(float beautyLevel);

    /**
     * 设置美白级别
     *
     * @param whitenessLevel 取值范围0 - 1； 0表示关闭
     */
    void setWhitenessLevel(float whitenessLevel);
}
