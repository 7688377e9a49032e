/*
 * An empty class with no fields or methods.
 */
package product

class Product
