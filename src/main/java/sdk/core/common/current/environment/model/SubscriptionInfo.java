package sdk.core.common.current.environment.model;

/**
 * The stored fields of one SIM subscription.
 */
public class SubscriptionInfo {
    public String mcc;
    public String mnc;
    public Integer subscriptionId;
    public Integer dataRoaming;
    public String carrierName;
    public String displayName;
    public Integer slotIndex;
    public Integer cardId;
    public Boolean isEmbedded;
    public Integer activeDataId;
}
