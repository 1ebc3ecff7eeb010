package com.zennovio.install;

/**
 * Supplies the query string appended to the purchase URI.
 */
public interface ProductWebQuery {
    /**
     * Returns text appended verbatim to the purchase URI on each Purchase click.
     */
    public String getWebQuery();
}
