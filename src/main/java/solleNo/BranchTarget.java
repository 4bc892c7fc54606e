package solleNo;

/**
 * Pairs a branch label with an instruction address; both are fixed at construction and never
 * change.
 */
class BranchTarget{
    private String thisTarget;
    private int thisInstAddr;
    
    /**
     * Constructor with the two components of a branch target: its label and its instruction address.
     */
    BranchTarget(String thisTarget, int thisInstAddr){
        this.thisTarget = thisTarget;
        this.thisInstAddr = thisInstAddr;
    }

    String getTarget(){return thisTarget;}

    int getInstAddr(){return thisInstAddr;}
}
