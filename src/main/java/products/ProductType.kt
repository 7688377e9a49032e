/*
 * The kinds of product, from consumables to subscriptions and applications.
 */
package products

enum class ProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION, APPLICATION }
