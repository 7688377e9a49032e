/*
 * Whether a subscription is active or inactive.
 */
package products

enum class SubscriptionState { ACTIVE, INACTIVE }
