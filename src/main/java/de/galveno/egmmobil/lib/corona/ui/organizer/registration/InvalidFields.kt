/*
 * Registration state carrying separate validation results for last name, first name, email and
 * postcode.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

internal class InvalidFields(val isLastNameValid: FieldValidation,
                             val isFirstNameValid: FieldValidation,
                             val isEmailValid: FieldValidation,
                             val isPostcodeValid: FieldValidation): RegistrationState()
