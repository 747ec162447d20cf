/*
 * Matches pending requests by SKU: a request that is not an in-app request, or that has a
 * different SKU, is rejected.
 */
package ru.norrivik.payment.inapp;

import ru.norrivik.payment.interfaces.IRequest;
import ru.norrivik.payment.interfaces.IRequestFilter;

public class InAppRequestFilter implements IRequestFilter
{
	public String sku;

	public String getSku()
	{
		return sku;
	}

	public InAppRequestFilter setSku(String sku)
	{
		this.sku = sku;
		return this;
	}

	public boolean accept(IRequest request)
	{
		if(request instanceof InAppRequest)
		{
			InAppRequest r = (InAppRequest) request;
			// Case-sensitive comparison through String.equals on the request's SKU.
			if (r.getSku().equals(sku))
				return true;
		}
		return false;
	}
}
