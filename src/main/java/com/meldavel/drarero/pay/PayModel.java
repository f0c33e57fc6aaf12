package com.meldavel.drarero.pay;

/**
 * The order an H5 page asks to pay: the store product, the server's trade number, the amount
 * and currency details sent back with the order, and the revenue reported to analytics.
 */
public class PayModel {

    public static class PayItem {
        public String productId;
        public String tradeNo;
        public String amount;
        public String payLocale;
        public String currencyType;
        public String currency;
        public double revenue;

        public static class PayItemBuilder {
            private final PayItem item = new PayItem();

            public PayItemBuilder setProductId(String productId) {
                item.productId = productId;
                return this;
            }

            public PayItemBuilder setTradeNo(String tradeNo) {
                item.tradeNo = tradeNo;
                return this;
            }

            public PayItemBuilder setAmount(String amount) {
                item.amount = amount;
                return this;
            }

            public PayItemBuilder setPayLocale(String payLocale) {
                item.payLocale = payLocale;
                return this;
            }

            public PayItemBuilder setCurrencyType(String currencyType) {
                item.currencyType = currencyType;
                return this;
            }

            public PayItemBuilder setCurrency(String currency) {
                item.currency = currency;
                return this;
            }

            public PayItemBuilder setRevenue(double revenue) {
                item.revenue = revenue;
                return this;
            }

            public PayItem build() {
                return item;
            }
        }
    }
}
