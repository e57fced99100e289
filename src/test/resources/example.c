/* A TI C source: the TI keywords parse as in GCC C. */
extern __cregister volatile unsigned int IER;

__interrupt void timer_isr(void)
{
	IER |= 1;
}
