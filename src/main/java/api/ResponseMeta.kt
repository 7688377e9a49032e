/*
 * An empty class, the type of an API response's meta field.
 */
package api

class ResponseMeta
