package com.lorletro.app_memory;

/**
 * One card face: its number and the drawable that shows it.
 */
class Imatge {

	int numero;
	int drawable;

	public Imatge(int numero, int drawable) {
		this.numero = numero;
		this.drawable = drawable;
	}

	public int getDrawable() {
		return drawable;
	}

}
