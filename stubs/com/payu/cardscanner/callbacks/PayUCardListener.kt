// Stand-in for the card scanner's callback (a camera device that can't run here); the stand-in
// scanner reports no card read, so it calls nothing.
package com.payu.cardscanner.callbacks

interface PayUCardListener
