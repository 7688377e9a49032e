/*
 * An empty interface, implemented by DefaultReporter.
 */
package report

interface Reporter
