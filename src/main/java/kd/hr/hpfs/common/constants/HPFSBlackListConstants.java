/*
 * Holds the card type id that BlackListImportValidatorHelper treats as an ID card.
 */
package kd.hr.hpfs.common.constants;

/**
 * 黑名单常量
 */
public final class HPFSBlackListConstants {
    /**
     * 证件类型：居民身份证
     */
    public static final Long CARD_TYPE_1010 = 1010L;

    private HPFSBlackListConstants() {
    }
}
