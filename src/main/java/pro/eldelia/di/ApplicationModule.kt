/*
 * Declares an empty class with no members, constructor arguments or behaviour.
 */
package pro.eldelia.di

class ApplicationModule {
}
