// Stand-in for Kakao's Android SDK v1, which no registry here serves: a link sent to KakaoTalk.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    KakaoLinkResponse() {
    }
}
