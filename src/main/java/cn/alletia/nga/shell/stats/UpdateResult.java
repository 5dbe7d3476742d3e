/*
 * Pairs each way an online update can fail with a code and a message; the tests expect the code in
 * the reported statistic, such as code=203 for UP_VERIFY_FAIL.
 */
package cn.alletia.nga.shell.stats;

/**
 * Why an online update failed. The code is a string, as every value of a statistic is.
 */
public enum UpdateResult {
    PARSE_UPDATE_FAIL("201", "update.ini can not be read"),
    CH_ST_LINK_FAIL("202", "stable link can not be changed"),
    UP_VERIFY_FAIL("203", "new stable folder can not be verified"),
    CH_UP_LINK_FAIL("204", "updates link can not be changed");

    private final String code;

    private final String message;

    UpdateResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
