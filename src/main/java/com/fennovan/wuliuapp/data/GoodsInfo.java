/*
 * Holds one goods record as string fields behind getters and setters; the five-value constructor
 * fills every field except serverGuid.
 */
package com.fennovan.wuliuapp.data;

public class GoodsInfo {
	//商品
	private String serverGuid;//服务端唯一标识
	private String goodsID;
	private String parID;
	private String goodsNo;
	private String goodsName;
	private String GdPack;
	
	public GoodsInfo()
	{}
	
	/**
	 * Arguments are stored in the order given; serverGuid stays null and has to be set through its
	 * setter.
	 */
	public GoodsInfo(String goodsID,String parID,String goodsNo,String goodsName,String GdPack)
	{
		this.goodsID=goodsID;
		this.parID=parID;
		this.goodsNo=goodsNo;
		this.goodsName=goodsName;
		this.GdPack=GdPack;
	}
	
	public String getServerGuid() {
		return serverGuid;
	}

	public void setServerGuid(String serverGuid) {
		this.serverGuid = serverGuid;
	}
	
	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}
	
	public String getParID() {
		return parID;
	}

	public void setParID(String parID) {
		this.parID = parID;
	}
	
	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}
	
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getGdPack() {
		return GdPack;
	}

	public void setGdPack(String gdPack) {
		this.GdPack = gdPack;
	}
	
	/**
	 * Puts goodsID, not goodsNo, inside the parentheses, so name Box with ID 12 gives Box(12).
	 */
	@Override
	public String toString()
	{
		return goodsName + "(" + goodsID + ")";
	}
}
