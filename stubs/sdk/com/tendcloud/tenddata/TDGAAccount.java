package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's account: the current account and its profile, each change recorded
 * with the account id.
 */
public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS, REGISTERED, SINA_WEIBO, QQ_WEIBO, QQ, ND91,
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender {
        UNKNOW, MALE, FEMALE
    }

    private static TDGAAccount sCurrent = null;

    private final String mAccountId;
    private AccountType mAccountType = AccountType.ANONYMOUS;
    private String mAccountName = null;
    private int mLevel = 0;
    private Gender mGender = Gender.UNKNOW;
    private int mAge = 0;
    private String mGameServer = null;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    /**
     * Each call here only stores its value and writes a log line, while TalkingData's SDK reports
     * the account and its profile changes to its analytics service.
     */
    public static TDGAAccount setAccount(String accountId) {
        sCurrent = new TDGAAccount(accountId);
        TalkingDataGA.record("setAccount " + accountId);
        return sCurrent;
    }

    public void setAccountType(AccountType type) {
        mAccountType = type;
        TalkingDataGA.record("setAccountType " + mAccountId + " " + type);
    }

    public void setAccountName(String name) {
        mAccountName = name;
        TalkingDataGA.record("setAccountName " + mAccountId + " " + name);
    }

    public void setLevel(int level) {
        mLevel = level;
        TalkingDataGA.record("setLevel " + mAccountId + " " + level);
    }

    public void setGender(Gender gender) {
        mGender = gender;
        TalkingDataGA.record("setGender " + mAccountId + " " + gender);
    }

    public void setAge(int age) {
        mAge = age;
        TalkingDataGA.record("setAge " + mAccountId + " " + age);
    }

    public void setGameServer(String gameServer) {
        mGameServer = gameServer;
        TalkingDataGA.record("setGameServer " + mAccountId + " " + gameServer);
    }
}
