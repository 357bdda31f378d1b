package com.priretec.goods;

/**
 * Where the shop's backend lives. httpUrl() reads the system property "goods.server"; by default it
 * is the backend stand-in (stubs/server) on this machine. The web pages hang off the same server.
 */
public class AppUrl {
    public static String httpUrl() {
        return System.getProperty("goods.server", "http://127.0.0.1:18080");
    }

    /** Where uploaded files (by their upload key) and the shop's pictures are served. */
    public static String fileUrl() {
        return httpUrl() + "/files/";
    }

    /** WeChat mini-program type: 0 release, 1 test, 2 preview. */
    public static int shareType() {
        return 0;
    }

    public static String memberUrl() {
        return httpUrl() + "/page/member?userId=";
    }

    public static String scoreUrl() {
        return httpUrl() + "/page/score?userId=";
    }

    public static String historyUrl() {
        return httpUrl() + "/page/history?userId=";
    }

    public static String bonusUrl() {
        return httpUrl() + "/page/bonus?userId=";
    }

    public static String teamEarnUrl() {
        return httpUrl() + "/page/teamEarn?userId=";
    }

    public static String IncomeUrl() {
        return httpUrl() + "/page/income?userId=";
    }

    public static String UserTeam() {
        return httpUrl() + "/page/team?userId=";
    }

    public static String PersonalOwn() {
        return httpUrl() + "/page/own?userId=";
    }

    /** Followed by the page type: 1 the user agreement, 2 the privacy policy. */
    public static String AgreementUrl() {
        return httpUrl() + "/page/agreement?type=";
    }

    /** Followed by "&shareCode=" and the user id. */
    public static String OauthUrl() {
        return httpUrl() + "/page/oauth?invite=1";
    }
}
