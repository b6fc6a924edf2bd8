/*
 * A one-field holder with no equals override, so bids are compared through id.
 */
package com.nortevio.data;

/**
 * The latest trade-plan bid; only its id is kept, to tell a new bid from the cached one.
 */
public class Bid {
    public long id;
}
