/*
 * Purchase request for one in-app item: a fluent holder of a display name, a SKU and a count,
 * bound to the InAppSystem that carries it out. Running it hands the request to that system's buy
 * method.
 */
package ru.norrivik.payment.inapp;

import ru.norrivik.payment.interfaces.IRequest;

public class InAppRequest implements IRequest
{
	private int countPerItem;
	private String sku;
	private String name;
	private InAppSystem system;
	
	public InAppRequest(InAppSystem system)
	{
		this.system = system;
		// Count defaults to 1 until a count is set.
		this.countPerItem = 1;
	}
	public String getName()
	{
		return name;
	}
	
	public InAppRequest setName(String name)
	{
		this.name = name;
		return this;
	}
	
	public int getCountPerItem()
	{
		return countPerItem;
	}
	
	public InAppRequest setCountPerItem(int countPerItem)
	{
		this.countPerItem = countPerItem;
		return this;
	}
	
	public String getSku()
	{
		return sku;
	}
	
	public InAppRequest setSku(String sku)
	{
		this.sku = sku;
		return this;
	}
	
	public void run()
	{
		system.buy(this);
	}
	
	public InAppSystem getSystem()
	{
		return system;
	}
}
