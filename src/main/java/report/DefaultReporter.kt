/*
 * Implements Reporter, which has no members, as an empty class.
 */
package report

class DefaultReporter : Reporter
