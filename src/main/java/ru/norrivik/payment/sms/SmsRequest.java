/*
 * A chainable request that holds a name, phone number and message text, and on run hands all three
 * to its SmsSystem, which sends the text and later reports the outcome under that name.
 */
package ru.norrivik.payment.sms;

import ru.norrivik.payment.interfaces.IRequest;

public class SmsRequest implements IRequest {
    private SmsSystem system;
    private String name;
    private String number;
    private String message;

    /**
     * The system is fixed at construction; the other fields stay null until their setters run.
     */
    public SmsRequest(SmsSystem system) {
        this.system = system;
    }

    @Override
    public String getName() {
        return name;
    }

    public SmsRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public SmsRequest setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SmsRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void run() {
        // Reads the fields as they are at run time, so setters called after building but before
        // run still take effect.
        system.sendSms(name, this.number, this.message);
    }

    public SmsSystem getSystem() {
        return system;
    }
}
