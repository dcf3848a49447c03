/*
 * Maps each protocol message kind to its numeric wire code and builds an empty message object for
 * a kind. A received code becomes a message with createMessageOfType(valueOf(code)).
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol;

import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.Ack;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderInfoUpdate;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_0x48;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_Wynik_0x49;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_0x44;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_Wynik_0x45;

public enum DroidMessageType {
    /**
     * The codes are not contiguous: 0x01 to 0x2F, 0x32 to 0x3F, 0x47 and anything above 0x49 have
     * no constant, and valueOf throws for them.
     */
    ACK(0x00),
    INIT_REQUEST(0x30),
    INIT_RESPONSE(0x31),
    CHECK_ORDER_REQUEST(0x40),
    CHECK_ORDER_RESPONSE(0x41),
    ORDER_TAXI_REQUEST(0x42),
    ORDER_TAXI_RESPONSE(0x43),
    ZamowieniePobierzInfo_0x44(0x44),
    ZamowieniePobierzInfo_Wynik_0x45(0x45),
    ORDER_INFO_UPDATE(0x46),
    ZamowienieAnulowanie_0x48(0x48),
    ZamowienieAnulowanie_Wynik_0x49(0x49);

    private final int type;

    private DroidMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Overloads the enum's built-in lookup by name with a linear scan over values(), e.g. 0x45
     * returns ZamowieniePobierzInfo_Wynik_0x45. An unknown code throws RuntimeException instead of
     * returning null.
     */
    public static DroidMessageType valueOf(final int type) {
        for (DroidMessageType messageType : DroidMessageType.values()) {
            if (messageType.getType() == type) {
                return messageType;
            }
        }
        throw new RuntimeException("No message found for type " + type);
    }

    /**
     * Returns a new instance on each call. A null argument fails with NullPointerException at the
     * switch.
     */
    public static DroidMessage createMessageOfType(DroidMessageType messageType) {
        switch (messageType) {
        case ACK:
            return new Ack();
        case INIT_REQUEST:
            return new InitRequest();
        case INIT_RESPONSE:
            return new InitResponse();
        case CHECK_ORDER_REQUEST:
            return new CheckOrderRequest();
        case CHECK_ORDER_RESPONSE:
            return new CheckOrderResponse();
        case ORDER_TAXI_REQUEST:
            return new OrderTaxiRequest();
        case ORDER_TAXI_RESPONSE:
            return new OrderTaxiResponse();
        case ZamowieniePobierzInfo_0x44:
            return new ZamowieniePobierzInfo_0x44();
        case ZamowieniePobierzInfo_Wynik_0x45:
            return new ZamowieniePobierzInfo_Wynik_0x45();
        case ORDER_INFO_UPDATE:
            return new OrderInfoUpdate();
        case ZamowienieAnulowanie_0x48:
            return new ZamowienieAnulowanie_0x48();
        case ZamowienieAnulowanie_Wynik_0x49:
            return new ZamowienieAnulowanie_Wynik_0x49();
        // Reached only by a constant that has no case above, so each new constant needs a matching
        // case here.
        default:
            throw new RuntimeException("No message found for type " + messageType);
        }
    }

}
