/*
 * Picks the DAO implementation by the document type from Parametro.getTipoDocFiscal(): saida
 * selects the Saida classes and entrada the Entrada classes. The factory is a lazily created
 * singleton with no state of its own. Each getter re-reads the parameter on every call, so
 * changing it changes what later calls return. Any other value yields null. A null type makes the
 * first equals call throw NullPointerException.
 */
package br.com.prisanor.sinfnfe.dao.base;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.DpecReciboDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalReciboDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalRetornoDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.DpecReciboEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalReciboEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalRetornoEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.DpecReciboSaidaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalReciboSaidaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalRetornoSaidaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalSaidaDAO;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

public class DaoFactory {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static DaoFactory instance;
	
	/**
	 * Private so that callers can obtain the factory only through getInstance.
	 */
	private DaoFactory() {
		
	}

	public static DaoFactory getInstance() {
		if (instance == null) {
			instance = new DaoFactory();
		}
		return instance;
	}
	
	/**
	 * The object returned comes from the chosen class's own getInstance, so whether it is shared
	 * or new depends on that class.
	 */
	public NotaFiscalDAO getNotaFiscalDAO() {
		if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.saida)) {
			return NotaFiscalSaidaDAO.getInstance();
		} else if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.entrada)) {
			return NotaFiscalEntradaDAO.getInstance();
		}
		// Reached only when the type is neither saida nor entrada, so callers must check for null.
		return null;
	}
	
	/**
	 * Uses the same dispatch as getNotaFiscalDAO, returning a receipt DAO for the current document
	 * type.
	 */
	public NotaFiscalReciboDAO getNotaFiscalReciboDAO() {
		if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.saida)) {
			return NotaFiscalReciboSaidaDAO.getInstance();
		} else if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.entrada)) {
			return NotaFiscalReciboEntradaDAO.getInstance();
		}
		return null;
	}
	
	public NotaFiscalRetornoDAO getNotaFiscalRetornoDAO() {
		if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.saida)) {
			return NotaFiscalRetornoSaidaDAO.getInstance();
		} else if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.entrada)) {
			return NotaFiscalRetornoEntradaDAO.getInstance();
		}
		return null;
	}
	
	/**
	 * Follows the same rule: saida gives DpecReciboSaidaDAO and entrada gives
	 * DpecReciboEntradaDAO.
	 */
	public DpecReciboDAO getDpecReciboDAO() {
		if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.saida)) {
			return DpecReciboSaidaDAO.getInstance();
		} else if (Parametro.getTipoDocFiscal().equals(EnumTipoDocFiscal.entrada)) {
			return DpecReciboEntradaDAO.getInstance();
		}
		return null;
	}
}
