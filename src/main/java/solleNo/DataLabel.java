package solleNo;

/**
 * Pairs a data label with its address; only the address can be changed later through setDataAddr.
 */
class DataLabel{
    private String thisLabel;
    private int thisDataAddr;
    
    /**
     * Constructor with two attributes associated with the actual two label components (label and address).
     */
    DataLabel(String thisLabel, int thisDataAddr){
        this.thisLabel = thisLabel;
        this.thisDataAddr = thisDataAddr;
    }

    String getLabel(){return thisLabel;}

    int getDataAddr(){return thisDataAddr;}
    
    /**
     * The one mutable field here, so an address can be reassigned after the label has been
     * recorded.
     */
    void setDataAddr(int thisDataAddr){this.thisDataAddr = thisDataAddr;}
}
