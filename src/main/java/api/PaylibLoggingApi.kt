/*
 * An empty interface with no members to implement.
 */
package api

interface PaylibLoggingApi
