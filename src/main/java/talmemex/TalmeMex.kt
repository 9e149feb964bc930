/*
 * Singleton that uses all of TalmeMexApi's default methods unchanged, since it overrides none.
 */
package talmemex

object TalmeMex : TalmeMexApi
