package solleNo;

/**
 * <p>The type of data to be loaded in Data Memory. The directive {@code NONE} marks non-data entries.</p>
 */
enum Directive {
    /**
     * NONE marks entries that are not data, distinguishing them from the four data types.
     */
    ASCIIZ, LONG, FLOAT, DOUBLE, NONE;
}
