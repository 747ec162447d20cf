/*
 * Collects in-app request fields by string tag into a private template request, and turns that
 * template into independent requests on demand.
 */
package ru.norrivik.payment.inapp;

import ru.norrivik.payment.interfaces.IRequestBuilder;

public class InAppRequestBuilder implements IRequestBuilder
{
	private static final String NAME_TAG = "name", COUNT_TAG = "countPerItem";

	private static final String SKU_TAG = "billingCode";

	private InAppRequest request;

	public InAppRequestBuilder(InAppSystem system)
	{
		request = new InAppRequest(system);
	}

	public InAppRequest createRequest()
	{
		// Each call copies every field into a new request, so later set calls on the builder leave
		// earlier requests unchanged.
		return new InAppRequest(request.getSystem()).setName(request.getName()).setSku(request.getSku())
		        .setCountPerItem(request.getCountPerItem());
	}

	public IRequestBuilder set(String param, Object value)
	{
		// Unknown tags are ignored. The SKU tag is "billingCode", so set("billingCode", "item1")
		// sets the SKU, and a non-numeric count makes parseInt throw NumberFormatException.
		if (param.equals(NAME_TAG))
			request.setName(value.toString());
		else if (param.equals(SKU_TAG))
			request.setSku(value.toString());
		else if (param.equals(COUNT_TAG))
			request.setCountPerItem(Integer.parseInt(value.toString()));
		return this;
	}

	public Object get(String param)
	{
		return param.equals(NAME_TAG) ? request.getName()
		        : param.equals(SKU_TAG) ? request.getSku() : param.equals(COUNT_TAG) ? request.getCountPerItem() : null;
	}
}
