/*
 * Enumerates failure categories for inventory, metric and cost-driver config collection, each
 * paired with a fixed description that getValue returns. The exceptions carry one of these
 * constants, and handlers log its value next to the exception message.
 */
package com.vmware.adapter.exception;

public enum ErrorCode {

    //inventory error-cases
    ERROR_INV_COLL_API_CALL("Error invoking Suit API Call for Inventory Collection"),
    ERROR_INV_COLL_ATTRIBUTES("Error in fetching/processing Inventory Attributes"),
    ERROR_INV_COLL_PROPERTIES("Error in fetching/processing Inventory Properties"),
    ERROR_INV_COLL_RELATIONSHIP("Error in generating Ancestor Relationships"),
    ERROR_INV_COLL_UPLOAD("Error in uploading Inventory Payload"),
    ERROR_INV_COLL("Error in Inventory Collection"),

    //metric error-cases
    ERROR_METRIC_COLL_API_CALL("Error invoking Suit API Call for Metric Collection"),
    ERROR_METRIC_COLL_ATTRIBUTES("Error in fetching/processing Resource IDS for Metric Collection"),
    ERROR_METRIC_COLL_STATS("Error in fetching/processing Metric Stats"),
    ERROR_METRIC_COLL_UPLOAD("Error in uploading Metric Payload"),
    ERROR_METRIC_COLL("Error in Metric Collection"),

    //config error-Cases
    ERROR_CD_COLL_API_CALL("Error invoking Suit API Call for Cost-Driver Config Collection"),
    ERROR_CD_COLL_VC_DETAILS("Error in fetching/processing Cost-Driver Config VC Ids"),
    ERROR_CD_COLL_UPLOAD("Error in uploading Cost-Driver Config Payload"),
    ERROR_CD_COLL_STATS("Error in processing CostDriver Metric Stats"),
    /**
     * Each group ends with a general code for failures that fit no narrower case; ConfigHandler
     * uses ERROR_CD_COLL for unexpected exceptions.
     */
    ERROR_CD_COLL("Error in CostDriver Collection");

    String value;
    /**
     * Set once for each constant when the enum class is initialized.
     */
    ErrorCode(String value){
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
