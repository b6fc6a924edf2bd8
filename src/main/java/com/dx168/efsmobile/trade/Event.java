/*
 * Defines the event objects that the trade code passes over the BusProvider bus. Most are empty
 * markers whose class alone carries the meaning, and the rest carry only the values given to their
 * constructors.
 */
package com.dx168.efsmobile.trade;

import com.dx168.trade.model.MarketStatus;

public class Event {

	//刷新交易账户
	public static class TradeLoginEvent {
		/**
		 * DXTradeSubscriber posts this with true after a successful silent re-login.
		 */
		public boolean loginSuccess = false;
		
		public TradeLoginEvent(boolean loginSuccess) {
			this.loginSuccess = loginSuccess;
		}
	}
	
	public static class TradeMarketStatusChanged {
		public MarketStatus status;
		
		public TradeMarketStatusChanged(MarketStatus status) {
			this.status = status;
		}
	}
	
	public static class TradeOrderStatusChanged {
	}
	
	public static class TradeServeStatusChanged {
		/**
		 * TradeService posts true on connect and false on close, and only when the state changes.
		 */
		public boolean isConnected;

		public TradeServeStatusChanged(boolean isConnected) {
			this.isConnected = isConnected;
		}
	}
	
	//买入0.5手
	public static class TradeAmountHalfEvent {
	}
	
	//买入1/3手
	public static class TradeAmountOneThirdEvent {
	}
	
	//买入1/4手
	public static class TradeAmountOneFouthEvent {
	}
	
	//买入2/3手
	public static class TradeAmountTwoThirdEvent {
	}
	
	//买入一手
	public static class TradeAmountFullEvent {
	}
	
	//触发买入按钮事件
	public static class TradeBuyClickEvent {
	}
	
	public static class TransferEnableOutChangeEvent {
	}
	
	//转出成功
	public static class TransferOutSuccessEvent {
	}
	
	//反馈银行信息
	public static class TransferGetBankInfoEvent {
		public int max = 0;//绑定最大卡数
		public int second = 0;//可绑定二类卡数
		public int third = 0;//可绑定三类卡数

		public TransferGetBankInfoEvent(int max, int second, int third) {
			this.max = max;
			this.second = second;
			this.third = third;
		}
	}
}
