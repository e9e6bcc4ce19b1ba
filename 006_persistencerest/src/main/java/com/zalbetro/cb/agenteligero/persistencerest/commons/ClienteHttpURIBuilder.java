/*
 * Joins a base URL with name=value pairs in the order they were added, separated by '&', and adds
 * '?' only when at least one pair exists. Names and values are inserted as given, with no
 * encoding.
 */
package com.zalbetro.cb.agenteligero.persistencerest.commons;

public final class ClienteHttpURIBuilder {
    
    private final String base_url;
    
    private final StringBuilder query_param;
    
    public ClienteHttpURIBuilder(final String base_url) {
        this.query_param = new StringBuilder();
        this.base_url = base_url;
    }
    
    /**
     * Example: base "/x" with ("a","1") then ("b","2") builds "/x?a=1&b=2". The builder can be
     * chained and built repeatedly.
     */
    public ClienteHttpURIBuilder appendQueryParam(final String queryName, final String queryValue) {
        if(query_param.length() > 0) {
            query_param.append('&');
        }
        query_param.append(queryName);
        query_param.append('=');
        query_param.append(queryValue);
        return this;
    }
    
    public String build() {
        if(query_param.length() > 0) {
            return String.format("%s?%s", base_url, query_param);
        } else {
            return base_url;
        }
    }
}
