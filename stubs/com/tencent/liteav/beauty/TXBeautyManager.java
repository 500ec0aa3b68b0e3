// Stand-in for the TRTC SDK's beauty filter interface: the members the video call screen calls.
package com.tencent.liteav.beauty;

public interface TXBeautyManager {
    int TXBeautyStyleNature = 1;

    void setBeautyStyle(int beautyStyle);

    void setBeautyLevel(float beautyLevel);

    void setWhitenessLevel(float whitenessLevel);
}
