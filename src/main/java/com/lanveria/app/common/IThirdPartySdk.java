package com.lanveria.app.common;

/**
 * <p/>
 * 类 说 明： 第三方平台SDK相关接口
 */
public interface IThirdPartySdk {

    /**
     * @param appid    平台登录ID,用于判定当前用户是否第一次登录.
     * @param userInfo 用户相关信息,如FaceBook,Twitter登录即为其UID
     * @return <p/>
     * -   0: 表示登录失败
     * -   1: 表示登录成功,且当前用户注册过
     * -   2: 表示登录成功,但为第三方新用户
     */
    int login(String userInfo, String appid);

    /**
     * @param uuid 注销ID,用于区分不同账号切换
     * @param type 用于区分不同平台
     * @return <p/>
     * -   0: 表示注销失败
     * -   1: 表示注销成功
     */
    int logout(String uuid, String type);

    /**
     * @param friends 需要分享给的好友列表信息,用于区分不是好友用户.
     * @param info    分享的信息
     * @return <p/>
     * -   0: 表示分享失败
     * -   1: 表示分享成功
     */
    int Share(String friends, String info);

    /**
     * @param uuid 用于判定当前用户是否第一次注册.
     * @param app  用于判定当前用户所在平台.
     * @return <p/>
     * -   0: 表示注册失败
     * -   1: 表示注册成功
     */
    int freunde(String uuid, String app);

    /**
     * @param uuid  支付用户识别ID
     * @param money 用户支付金额
     * @return <p/>
     * -   0: 表示支付失败
     * -   1: 表示支付成功
     */
    int pay(String uuid, String money);


}
