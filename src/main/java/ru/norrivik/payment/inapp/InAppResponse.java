/*
 * Result of one in-app purchase step, carrying the item name, SKU, count and error code. Running
 * it calls exactly one callback on the attached listener, chosen by the status.
 */
package ru.norrivik.payment.inapp;

import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IResponse;

public class InAppResponse implements IResponse
{
	public enum Status
	{
		PURCHASE, CANCEL, ERROR, SENT
	}

	private String name;
	private String sku;
	/**
	 * Must be set before run, because run switches on it.
	 */
	private Status status;
	private int countPerItem;
	private int errorCode;
	private IListener listener;

	public int getCountPerItem()
	{
		return countPerItem;
	}

	public InAppResponse setCountPerItem(int countPerItem)
	{
		this.countPerItem = countPerItem;
		return this;
	}

	public String getName()
	{
		return name;
	}

	public InAppResponse setName(String name)
	{
		this.name = name;
		return this;
	}

	public String getSku()
	{
		return sku;
	}

	public InAppResponse setSku(String sku)
	{
		this.sku = sku;
		return this;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public InAppResponse setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
		return this;
	}

	public Status getStatus()
	{
		return status;
	}

	public InAppResponse setStatus(Status status)
	{
		this.status = status;
		return this;
	}

	public void run()
	{
		// PURCHASE reports the name and count, CANCEL and SENT report only the name, and ERROR
		// passes the stored code with a null message.
		switch (status)
		{
		case PURCHASE:
			listener.onPurchase(name, countPerItem);
			break;

		case CANCEL:
			listener.onCancel(name);
			break;
		case ERROR:
			listener.onError(name, errorCode, null);
			break;
		case SENT:
			listener.onSent(name);
			break;
		}
	}

	public InAppResponse setListener(IListener listener)
	{
		this.listener = listener;
		return this;
	}
}
