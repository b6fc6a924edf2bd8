/*
 * The constant names are the exact type strings pages send, because Navigation matches them with
 * valueOf, so renaming a constant changes which string is accepted.
 */
package com.dx168.efsmobile.webview;

/**
 * The app places a web page can ask for through {@link Navigator}.
 */
public enum NavigationPlace {
    OpenAccount, Login, Register, IdCardFront, IdCardBack, BindPhone, Activity, Lotto, Article, Chat,
    Quote, Transfer, Image, Live, BuyBid, SellBid, TradeLogin, BackToOpenAccount, JumpToHome
}
