/*
 * Extension functions that take plain arguments, build the matching request body and make one call
 * to AuthenticationApi, returning its Response unchanged. None of them validate, retry or map
 * errors. lookupByContactInfo and createOktaAccount reuse member names but take Strings rather
 * than request objects, so Kotlin resolves to them by argument type.
 */
package com.garberen.android.api.auth

import com.garberen.android.model.UserLookup
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Despite its name, this posts to check_activation_pin. The nullable user and request IDs are
 * passed through unchanged.
 */
suspend fun AuthenticationApi.registerAccount(
    activationCode: String,
    userId: String?,
    userRequestId: String?,
    hasAcceptedTerms: Boolean
): Response<ResponseBody> = checkActivationPin(
    CheckActivationCodeRequestBody(
        activationCode = activationCode,
        userId = userId,
        userRequestId = userRequestId,
        hasAcceptedTerms = hasAcceptedTerms
    )
)

suspend fun AuthenticationApi.linkOktaAccountWithToken(token: String) =
    linkOktaAccount(LinkAccountRequest(token))

suspend fun AuthenticationApi.linkPaymentsAccountWithToken(token: String) =
    linkPaymentsAccount(LinkAccountRequest(token))

/**
 * Only buildingId may be null. Every other lookup field is required.
 */
suspend fun AuthenticationApi.lookupUserByDetails(
    firstName: String,
    lastName: String,
    email: String,
    unitNumber: String,
    buildingId: String?,
    phoneNumber: String
): Response<UserLookupResponse> = lookupUser(
    UserLookupRequest(
        userLookup = UserLookup(
            firstName = firstName,
            lastName = lastName,
            emailAddress = email,
            unitNumber = unitNumber,
            buildingId = buildingId,
            phoneNumber = phoneNumber
        )
    )
)

suspend fun AuthenticationApi.lookupByContactInfo(contactInfo: String) =
    lookupByContactInfo(UserLookupRequestPhoneEmail(contactInfo = contactInfo))

/**
 * Password comes before username. Positional callers that swap them would send the credentials
 * reversed.
 */
suspend fun AuthenticationApi.createOktaAccount(password: String, username: String) =
    createOktaAccount(
        OktaRegisterRequest(
            password = password,
            username = username
        )
    )
