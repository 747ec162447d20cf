/*
 * Collects the name, number and message of an SMS request under string keys. set and get map the
 * three keys onto one working SmsRequest. createRequest builds a separate SmsRequest from the
 * working one's system and current values.
 */
package ru.norrivik.payment.sms;

import ru.norrivik.payment.interfaces.IRequestBuilder;

public class SmsRequestBuilder implements IRequestBuilder {
    private static final String NAME_TAG = "name";
    private static final String NUMBER_TAG = "number";
    private static final String MESSAGE_TAG = "message";

    private SmsRequest request;

    public SmsRequestBuilder(SmsSystem system) {
        this.request = new SmsRequest(system);
    }

    @Override
    public SmsRequest createRequest() {
        return new SmsRequest(request.getSystem()).
                setName(request.getName()).
                setNumber(request.getNumber()).
                setMessage(request.getMessage());
    }

    @Override
    public IRequestBuilder set(String key, Object value) {
        if (key.equals(NAME_TAG)) {
            request.setName(value.toString());
        } else if (key.equals(NUMBER_TAG)) {
            request.setNumber(value.toString());
        } else if (key.equals(MESSAGE_TAG)) {
            request.setMessage(value.toString());
        }
        return this;
    }

    @Override
    public Object get(String key) {
        if (key.equals(NAME_TAG)) {
            return this.request.getName();
        } else if (key.equals(NUMBER_TAG)) {
            return this.request.getNumber();
        } else if (key.equals(MESSAGE_TAG)) {
            return this.request.getMessage();
        }
        return null;
    }
}
