/*
 * Represents one item line of a nota fiscal. It holds identification, quantity and value data,
 * plus the figures for ICMS, IPI, PIS, COFINS, FCP, combustível, destination-UF and Anvisa. Every
 * setter stores its argument as given, and nothing here recalculates one field from another. The
 * lotes and rastreabilidades lists are loaded lazily through DaoFactory's nota fiscal DAO the
 * first time their getters are called, and each loaded child gets a reference back to this item.
 * The parent NotaFiscal, attached through setNotaFiscal, supplies the CFOP whenever the item's own
 * CFOP is clear, so attach the parent before relying on getCfop.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import br.com.prisanor.sinfnfe.dao.base.DaoFactory;

import java.math.BigDecimal;
import java.util.List;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class NotaFiscalProduto extends BasicPojo {

	/**
	 * Fixed serialization identifier for this class. Changing it makes streams written with the
	 * old value unreadable by Java serialization.
	 */
	private static final long serialVersionUID = 2972364915435381218L;
	/**
	 * Parent nota used by getCfop as its fallback. It stays null until setNotaFiscal is called,
	 * and in that case the fallback simply doesn't happen.
	 */
	private NotaFiscal notaFiscal;
	/**
	 * Cache for getLotes, where null means not loaded yet. There is no setter, so the lazy load in
	 * getLotes is the only way this field gets filled.
	 */
	private List<NotaFiscalProdutoLote> lotes;
	/**
	 * Cache for getRastreabilidades, following the same rule as lotes: null until the first
	 * successful load, and no setter to fill it.
	 */
	private List<NotaFiscalProdutoRastreabilidade> rastreabilidades;
	private String deducaoDeson;
	private boolean repDifredIcmsDesc;
	/**
	 * The item's own CFOP. It can be left clear so that getCfop returns the parent nota's value
	 * instead.
	 */
	private String cfop;
	private String codigo;
	private String descricao;
	private String codigoBarras;
	private String eanTributavel;
	private String ncm;
	private String cest;
	/**
	 * Boxed Integer, so it is null, not zero, until set. Code that sorts or numbers items must
	 * allow for a missing value.
	 */
	private Integer numeroItem;
	/**
	 * Quantity and the value fields below are stored independently. Setting quantidade or
	 * vrUnitario does not change vrTotal, so callers keep them consistent. For example, quantidade
	 * 3 and vrUnitario 10.00 leave vrTotal untouched until it is set to 30.00 explicitly.
	 */
	private BigDecimal quantidade;
	private String unidadeMedida;
	private BigDecimal vrTotal;
	private BigDecimal vrUnitario;
	/**
	 * Every BigDecimal field keeps the caller's instance and scale unchanged. As a result, 2.0 and
	 * 2.00 stored in two items are unequal under equals but equal under compareTo.
	 */
	private BigDecimal vrDesconto;
	private BigDecimal vrTotalFrete;
	private BigDecimal vrTotalSeguro;
	private BigDecimal vrIPI;
	private BigDecimal vrIPIBase;
	private BigDecimal vrIPIAliquota;
	/**
	 * Primitive booleans such as this one start as false, so an item whose flags were never set
	 * reads as not exempt and not flagged.
	 */
	private boolean ipiIsento;
	private boolean ipiTrab;
	/**
	 * Origin and ICMS tax-situation codes are kept as two separate strings. Nothing here joins or
	 * validates them.
	 */
	private String cstOriMerc;
	private String cstTribICMS;
	private BigDecimal vrIcmsAliquota;
	private BigDecimal vrIcmsBaseCalculo;
	private BigDecimal vrIcms;
	/**
	 * The ICMS ST group (rate, margin, reduction, base, value and the earlier-stage amounts) is
	 * stored field by field. No ST value is derived here from base times rate.
	 */
	private BigDecimal vrIcmsAliquotaST;
	private BigDecimal vrIcmsPercMargAgreg;
	private BigDecimal vrIcmsPercReducao;
	private BigDecimal vrIcmsBaseCalcST;
	private BigDecimal vrIcmsST;
	private BigDecimal vrIcmsBaseCalcSTAnterior;
	private BigDecimal vrIcmsSTAnterior;
	private BigDecimal vrAliquotaConsumidorFinal;
	private BigDecimal vrIcmsSubstituto;
	private String cstIPI;
	private String enquadramentoIPI;
	private String pisCST;
	private BigDecimal pisAliquota;
	private BigDecimal pisValor;
	private BigDecimal pisBaseCalc;
	/**
	 * This flag and the pisST amounts below are not tied together. The amounts keep whatever was
	 * set even while the flag is false, so readers must check the flag themselves.
	 */
	private boolean pisST;
	private BigDecimal pisSTAliquota;
	private BigDecimal pisSTValor;
	private BigDecimal pisSTBaseCalc;
	private String cofinsCST;
	private BigDecimal cofinsAliquota;
	private BigDecimal cofinsValor;
	private BigDecimal cofinsBaseCalc;
	/**
	 * Works like pisST for COFINS: the flag does not clear or gate the cofinsST amounts.
	 */
	private boolean cofinsST;
	private BigDecimal cofinsSTAliquota;
	private BigDecimal cofinsSTValor;
	private BigDecimal cofinsSTBaseCalc;
	/**
	 * A second origin and ICMS code pair kept alongside the simplesRemessa flag. The flag doesn't
	 * change what getCstOriMerc or getCstTribICMS return, so callers decide which pair to read.
	 */
	private String cstOriMercSimplesRemessa;
	private String cstTribICMSSimplesRemessa;
	private boolean simplesRemessa;
	private BigDecimal vrIcmsRepasse;
	private BigDecimal precoMaxConsumidor;
	private String observacao;
	private BigDecimal vrIcmsPercCredito;
	private BigDecimal vrIcmsCredito;
	/**
	 * Incoming and outgoing CSOSN codes (csosnEntrada and csosnSaida) are separate fields, and
	 * neither falls back to the other.
	 */
	private String csosnEntrada;
	private String itemPedidoDeCompra;
	private BigDecimal vrIcmsDiferimento;
	private BigDecimal vrBCImportacao;
	private BigDecimal vrDespesasAduaneiras;
	private BigDecimal vrImpostoImportacao;
	private BigDecimal vrIOF;
	private BigDecimal vrOutrasDespAc;
	private BigDecimal vrIcmsPercReducaoBaseST;
	/**
	 * Boxed Long that stays null until setIdProdutoHistorico is called.
	 */
	private Long idProdutoHistorico;
	private BigDecimal vrIPIDevolvido;
	private BigDecimal vrIcmsDesonerado;
	private String motivoDesoneracaoIcms;
	private String modalidadeDeterminacaoBCIcmsST;
	/**
	 * FCP and FCP ST base, percentage and amount are kept as given. For example, a base of 100 and
	 * a percentage of 2 do not fill vrFCP unless a caller stores it.
	 */
	private BigDecimal vrBCFCP;
	private BigDecimal vrPercentualFCP;
	private BigDecimal vrFCP;
	private BigDecimal vrBCFCPST;
	private BigDecimal vrPercentualFCPST;
	private BigDecimal vrFCPST;
	private String observacaoFcp;
	private BigDecimal vrIcmsRepasseReducao;
	private String csosnSaida;
	private BigDecimal vrAcrescimo;
	private BigDecimal vrIcmsPercentualDiferimento;
	private BigDecimal vrIcmsDiferimentoDevido;
	private BigDecimal vrTributosFederal;
	private BigDecimal vrTributosEstadual;
	private BigDecimal vrTributosMunicipal;
	private String fichaImportacao;
	/**
	 * Boxed type code for the product-specific group. It is null unless set, and nothing in this
	 * class checks it against the combustível fields.
	 */
	private Integer especificoTipo;
	/**
	 * The combustível fields below are plain storage. They are filled and read independently of
	 * especificoTipo, and the CIDE amount isn't derived from its base and rate here.
	 */
	private String especificoCombustivelCodigoANP;
	private String especificoCombustivelDescricaoProdutoANP;
	private BigDecimal especificoCombustivelPercentualGlpDerivadoNoGlp;
	private BigDecimal especificoCombustivelPercentualGNnNoGlp;
	private BigDecimal especificoCombustivelPercentualGNiNoGlp;
	private BigDecimal especificoCombustivelValorPartida;
	private String especificoCombustivelCodif;
	private BigDecimal especificoCombustivelQuantidadeFaturada;
	private String especificoCombustivelUfConsumo;
	private BigDecimal especificoCombustivelValorBaseCide;
	private BigDecimal especificoCombustivelValorAliquotaCide;
	private BigDecimal especificoCombustivelValorCide;
	/**
	 * The destination-UF and origin-UF ICMS sharing values are stored one by one. Neither UF
	 * amount is computed here from the bases, rates or sharing percentage.
	 */
	private BigDecimal vrBCUfDestino;
	private BigDecimal vrBCFCPUfDestino;
	private BigDecimal vrPercentualFCPUfDestino;
	private BigDecimal vrAliquotaIcmsInternaUfDestino;
	private BigDecimal vrAliquotaIcmsInterestadual;
	private BigDecimal vrPercentualProvisorioPartilha;
	private BigDecimal vrIcmsFCPUfDestino;
	private BigDecimal vrIcmsUfDestino;
	private BigDecimal vrIcmsUfOrigem;
	private String indicadorEscalaRelevante;
	private String cnpjFabricante;
	private String codigoBeneficioFiscalUF;
	private String numeroPedidoCompra;
	/**
	 * Taxable unit, unit value and quantity are separate from unidadeMedida, vrUnitario and
	 * quantidade. None of them defaults to or follows its commercial counterpart.
	 */
	private String unidadeMedidaTrib;
	private BigDecimal vrUnitarioTrib;
	private BigDecimal quantidadeTrib;
	private String codigoProdutoAnvisa;
	private String motivoIsencaoAnvisa;

	/**
	 * Leaves every field at its Java default: references and boxed numbers null, booleans false.
	 * The lists stay unloaded until their getters are first called.
	 */
	public NotaFiscalProduto() {
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	/**
	 * Only assigns the reference. It doesn't add this item to any collection on the nota side, so
	 * linking the other direction is up to the caller.
	 */
	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * The first call asks the DAO's findLotes for this item's lots and caches the list. Later
	 * calls return the same list without querying again, so lots saved afterwards won't show up on
	 * this instance. The returned list is the cached field itself, so changes a caller makes to it
	 * also change what later calls see. Any DAO exception propagates and leaves the cache empty.
	 */
	public List<NotaFiscalProdutoLote> getLotes() throws Exception {
		if (lotes == null) {
			lotes = DaoFactory.getInstance().getNotaFiscalDAO().findLotes(this);
			// A null result from the DAO is returned but not cached, so the next call repeats the
			// query.
			if (lotes != null) {
				for (NotaFiscalProdutoLote l : lotes) {
					// Every lot gets its back-reference before the list is returned, so callers
					// never see a lot without its item.
					l.setNotaFiscalProduto(this);
				}
			}
		}
		return lotes;
	}

	/**
	 * Uses the same lazy pattern as getLotes, through findRastreabilidades. The list is cached on
	 * first non-null load, returned by reference, and a DAO exception surfaces to the caller.
	 */
	public List<NotaFiscalProdutoRastreabilidade> getRastreabilidades() throws Exception {
		if (rastreabilidades == null) {
			rastreabilidades = DaoFactory.getInstance().getNotaFiscalDAO().findRastreabilidades(this);
			// If the DAO returns null, the field stays unset and the query runs again on the next
			// call.
			if (rastreabilidades != null) {
				for (NotaFiscalProdutoRastreabilidade r : rastreabilidades) {
					// Links each entry back to this item so it can reach its product line.
					r.setNotaFiscalProduto(this);
				}
			}
		}
		return rastreabilidades;
	}

	public String getDeducaoDeson() {
		return deducaoDeson;
	}

	public void setDeducaoDeson(String deducaoDeson) {
		this.deducaoDeson = deducaoDeson;
	}

	public void setRepDifredIcmsDesc(boolean repDifredIcmsDesc) {
		this.repDifredIcmsDesc = repDifredIcmsDesc;
	}

	/**
	 * Returns the item's own CFOP unless UtilFunc.isClear reports it clear, in which case the
	 * parent nota's CFOP is used. With no parent attached, the clear value itself comes back. For
	 * example, an item CFOP of null with a nota CFOP of "5102" returns "5102", while an item CFOP
	 * of "6102" returns "6102" whatever the nota holds.
	 */
	public String getCfop() {
		// The && short-circuits, so an item with its own CFOP never touches notaFiscal. The null
		// check means an unattached item with a clear CFOP returns its own value instead of
		// throwing.
		if (UtilFunc.isClear(this.cfop) && this.notaFiscal != null) {
			return this.notaFiscal.getCfop();
		} else {
			return cfop;
		}
	}

	/**
	 * Stores the raw value. Setting a value that isClear treats as clear makes getCfop return the
	 * parent's CFOP rather than what was passed here.
	 */
	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public String getEanTributavel() {
		return eanTributavel;
	}

	public void setEanTributavel(String eanTributavel) {
		this.eanTributavel = eanTributavel;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public Integer getNumeroItem() {
		return numeroItem;
	}

	public void setNumeroItem(Integer numeroItem) {
		this.numeroItem = numeroItem;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	/**
	 * Returned exactly as stored. It isn't recomputed from quantidade, vrUnitario, vrDesconto or
	 * vrAcrescimo.
	 */
	public BigDecimal getVrTotal() {
		return vrTotal;
	}

	public void setVrTotal(BigDecimal vrTotal) {
		this.vrTotal = vrTotal;
	}

	public BigDecimal getVrUnitario() {
		return vrUnitario;
	}

	public void setVrUnitario(BigDecimal vrUnitario) {
		this.vrUnitario = vrUnitario;
	}

	public BigDecimal getVrDesconto() {
		return vrDesconto;
	}

	public void setVrDesconto(BigDecimal vrDesconto) {
		this.vrDesconto = vrDesconto;
	}

	public BigDecimal getVrTotalFrete() {
		return vrTotalFrete;
	}

	public void setVrTotalFrete(BigDecimal vrTotalFrete) {
		this.vrTotalFrete = vrTotalFrete;
	}

	public BigDecimal getVrTotalSeguro() {
		return vrTotalSeguro;
	}

	public void setVrTotalSeguro(BigDecimal vrTotalSeguro) {
		this.vrTotalSeguro = vrTotalSeguro;
	}

	public BigDecimal getVrIPI() {
		return vrIPI;
	}

	public void setVrIPI(BigDecimal vrIPI) {
		this.vrIPI = vrIPI;
	}

	public BigDecimal getVrIPIBase() {
		return vrIPIBase;
	}

	public void setVrIPIBase(BigDecimal vrIPIBase) {
		this.vrIPIBase = vrIPIBase;
	}

	public BigDecimal getVrIPIAliquota() {
		return vrIPIAliquota;
	}

	public void setVrIPIAliquota(BigDecimal vrIPIAliquota) {
		this.vrIPIAliquota = vrIPIAliquota;
	}

	public void setIpiIsento(boolean ipiIsento) {
		this.ipiIsento = ipiIsento;
	}

	public void setIpiTrab(boolean ipiTrab) {
		this.ipiTrab = ipiTrab;
	}

	public String getCstOriMerc() {
		return cstOriMerc;
	}

	public void setCstOriMerc(String cstOriMerc) {
		this.cstOriMerc = cstOriMerc;
	}

	public String getCstTribICMS() {
		return cstTribICMS;
	}

	public void setCstTribICMS(String cstTribICMS) {
		this.cstTribICMS = cstTribICMS;
	}

	public BigDecimal getVrIcmsAliquota() {
		return vrIcmsAliquota;
	}

	public void setVrIcmsAliquota(BigDecimal vrIcmsAliquota) {
		this.vrIcmsAliquota = vrIcmsAliquota;
	}

	public BigDecimal getVrIcmsBaseCalculo() {
		return vrIcmsBaseCalculo;
	}

	public void setVrIcmsBaseCalculo(BigDecimal vrIcmsBaseCalculo) {
		this.vrIcmsBaseCalculo = vrIcmsBaseCalculo;
	}

	/**
	 * Returned as stored, not calculated from vrIcmsBaseCalculo and vrIcmsAliquota. A base of 200
	 * and a rate of 18 still read back as null here until the caller sets 36.
	 */
	public BigDecimal getVrIcms() {
		return vrIcms;
	}

	public void setVrIcms(BigDecimal vrIcms) {
		this.vrIcms = vrIcms;
	}

	public BigDecimal getVrIcmsAliquotaST() {
		return vrIcmsAliquotaST;
	}

	public void setVrIcmsAliquotaST(BigDecimal vrIcmsAliquotaST) {
		this.vrIcmsAliquotaST = vrIcmsAliquotaST;
	}

	public BigDecimal getVrIcmsPercMargAgreg() {
		return vrIcmsPercMargAgreg;
	}

	public void setVrIcmsPercMargAgreg(BigDecimal vrIcmsPercMargAgreg) {
		this.vrIcmsPercMargAgreg = vrIcmsPercMargAgreg;
	}

	public BigDecimal getVrIcmsPercReducao() {
		return vrIcmsPercReducao;
	}

	public void setVrIcmsPercReducao(BigDecimal vrIcmsPercReducao) {
		this.vrIcmsPercReducao = vrIcmsPercReducao;
	}

	public BigDecimal getVrIcmsBaseCalcST() {
		return vrIcmsBaseCalcST;
	}

	public void setVrIcmsBaseCalcST(BigDecimal vrIcmsBaseCalcST) {
		this.vrIcmsBaseCalcST = vrIcmsBaseCalcST;
	}

	/**
	 * The ST amount is kept as set, independent of vrIcmsBaseCalcST and vrIcmsAliquotaST.
	 */
	public BigDecimal getVrIcmsST() {
		return vrIcmsST;
	}

	public void setVrIcmsST(BigDecimal vrIcmsST) {
		this.vrIcmsST = vrIcmsST;
	}

	public BigDecimal getVrIcmsBaseCalcSTAnterior() {
		return vrIcmsBaseCalcSTAnterior;
	}

	public void setVrIcmsBaseCalcSTAnterior(BigDecimal vrIcmsBaseCalcSTAnterior) {
		this.vrIcmsBaseCalcSTAnterior = vrIcmsBaseCalcSTAnterior;
	}

	public BigDecimal getVrIcmsSTAnterior() {
		return vrIcmsSTAnterior;
	}

	public void setVrIcmsSTAnterior(BigDecimal vrIcmsSTAnterior) {
		this.vrIcmsSTAnterior = vrIcmsSTAnterior;
	}

	public BigDecimal getVrAliquotaConsumidorFinal() {
		return vrAliquotaConsumidorFinal;
	}

	public void setVrAliquotaConsumidorFinal(BigDecimal vrAliquotaConsumidorFinal) {
		this.vrAliquotaConsumidorFinal = vrAliquotaConsumidorFinal;
	}

	public BigDecimal getVrIcmsSubstituto() {
		return vrIcmsSubstituto;
	}

	public void setVrIcmsSubstituto(BigDecimal vrIcmsSubstituto) {
		this.vrIcmsSubstituto = vrIcmsSubstituto;
	}

	public String getCstIPI() {
		return cstIPI;
	}

	public void setCstIPI(String cstIPI) {
		this.cstIPI = cstIPI;
	}

	public String getEnquadramentoIPI() {
		return enquadramentoIPI;
	}

	public void setEnquadramentoIPI(String enquadramentoIPI) {
		this.enquadramentoIPI = enquadramentoIPI;
	}

	public String getPisCST() {
		return pisCST;
	}

	public void setPisCST(String pisCST) {
		this.pisCST = pisCST;
	}

	public BigDecimal getPisAliquota() {
		return pisAliquota;
	}

	public void setPisAliquota(BigDecimal pisAliquota) {
		this.pisAliquota = pisAliquota;
	}

	public BigDecimal getPisValor() {
		return pisValor;
	}

	public void setPisValor(BigDecimal pisValor) {
		this.pisValor = pisValor;
	}

	public BigDecimal getPisBaseCalc() {
		return pisBaseCalc;
	}

	public void setPisBaseCalc(BigDecimal pisBaseCalc) {
		this.pisBaseCalc = pisBaseCalc;
	}

	/**
	 * Reads the flag directly. It is false for any item whose setter was never called, even if PIS
	 * ST amounts were filled.
	 */
	public boolean isPisST() {
		return pisST;
	}

	public void setPisST(boolean pisST) {
		this.pisST = pisST;
	}

	public BigDecimal getPisSTAliquota() {
		return pisSTAliquota;
	}

	public void setPisSTAliquota(BigDecimal pisSTAliquota) {
		this.pisSTAliquota = pisSTAliquota;
	}

	public BigDecimal getPisSTValor() {
		return pisSTValor;
	}

	public void setPisSTValor(BigDecimal pisSTValor) {
		this.pisSTValor = pisSTValor;
	}

	public BigDecimal getPisSTBaseCalc() {
		return pisSTBaseCalc;
	}

	public void setPisSTBaseCalc(BigDecimal pisSTBaseCalc) {
		this.pisSTBaseCalc = pisSTBaseCalc;
	}

	public String getCofinsCST() {
		return cofinsCST;
	}

	public void setCofinsCST(String cofinsCST) {
		this.cofinsCST = cofinsCST;
	}

	public BigDecimal getCofinsAliquota() {
		return cofinsAliquota;
	}

	public void setCofinsAliquota(BigDecimal cofinsAliquota) {
		this.cofinsAliquota = cofinsAliquota;
	}

	public BigDecimal getCofinsValor() {
		return cofinsValor;
	}

	public void setCofinsValor(BigDecimal cofinsValor) {
		this.cofinsValor = cofinsValor;
	}

	public BigDecimal getCofinsBaseCalc() {
		return cofinsBaseCalc;
	}

	public void setCofinsBaseCalc(BigDecimal cofinsBaseCalc) {
		this.cofinsBaseCalc = cofinsBaseCalc;
	}

	public boolean isCofinsST() {
		return cofinsST;
	}

	public void setCofinsST(boolean cofinsST) {
		this.cofinsST = cofinsST;
	}

	public BigDecimal getCofinsSTAliquota() {
		return cofinsSTAliquota;
	}

	public void setCofinsSTAliquota(BigDecimal cofinsSTAliquota) {
		this.cofinsSTAliquota = cofinsSTAliquota;
	}

	public BigDecimal getCofinsSTValor() {
		return cofinsSTValor;
	}

	public void setCofinsSTValor(BigDecimal cofinsSTValor) {
		this.cofinsSTValor = cofinsSTValor;
	}

	public BigDecimal getCofinsSTBaseCalc() {
		return cofinsSTBaseCalc;
	}

	public void setCofinsSTBaseCalc(BigDecimal cofinsSTBaseCalc) {
		this.cofinsSTBaseCalc = cofinsSTBaseCalc;
	}

	public String getCstOriMercSimplesRemessa() {
		return cstOriMercSimplesRemessa;
	}

	public void setCstOriMercSimplesRemessa(String cstOriMercSimplesRemessa) {
		this.cstOriMercSimplesRemessa = cstOriMercSimplesRemessa;
	}

	public String getCstTribICMSSimplesRemessa() {
		return cstTribICMSSimplesRemessa;
	}

	public void setCstTribICMSSimplesRemessa(String cstTribICMSSimplesRemessa) {
		this.cstTribICMSSimplesRemessa = cstTribICMSSimplesRemessa;
	}

	/**
	 * Reports only the stored flag. It doesn't check whether the simples-remessa CST pair has been
	 * filled.
	 */
	public boolean isSimplesRemessa() {
		return simplesRemessa;
	}

	public void setSimplesRemessa(boolean simplesRemessa) {
		this.simplesRemessa = simplesRemessa;
	}

	public void setVrIcmsRepasse(BigDecimal vrIcmsRepasse) {
		this.vrIcmsRepasse = vrIcmsRepasse;
	}

	public BigDecimal getPrecoMaxConsumidor() {
		return precoMaxConsumidor;
	}

	public void setPrecoMaxConsumidor(BigDecimal precoMaxConsumidor) {
		this.precoMaxConsumidor = precoMaxConsumidor;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public BigDecimal getVrIcmsPercCredito() {
		return vrIcmsPercCredito;
	}

	public void setVrIcmsPercCredito(BigDecimal vrIcmsPercCredito) {
		this.vrIcmsPercCredito = vrIcmsPercCredito;
	}

	public BigDecimal getVrIcmsCredito() {
		return vrIcmsCredito;
	}

	public void setVrIcmsCredito(BigDecimal vrIcmsCredito) {
		this.vrIcmsCredito = vrIcmsCredito;
	}

	public String getCsosnEntrada() {
		return csosnEntrada;
	}

	public void setCsosnEntrada(String csosnEntrada) {
		this.csosnEntrada = csosnEntrada;
	}

	public String getItemPedidoDeCompra() {
		return itemPedidoDeCompra;
	}

	public void setItemPedidoDeCompra(String itemPedidoDeCompra) {
		this.itemPedidoDeCompra = itemPedidoDeCompra;
	}

	public BigDecimal getVrIcmsDiferimento() {
		return vrIcmsDiferimento;
	}

	public void setVrIcmsDiferimento(BigDecimal vrIcmsDiferimento) {
		this.vrIcmsDiferimento = vrIcmsDiferimento;
	}

	public void setVrBCImportacao(BigDecimal vrBCImportacao) {
		this.vrBCImportacao = vrBCImportacao;
	}

	public void setVrDespesasAduaneiras(BigDecimal vrDespesasAduaneiras) {
		this.vrDespesasAduaneiras = vrDespesasAduaneiras;
	}

	public void setVrImpostoImportacao(BigDecimal vrImpostoImportacao) {
		this.vrImpostoImportacao = vrImpostoImportacao;
	}

	public void setVrIOF(BigDecimal vrIOF) {
		this.vrIOF = vrIOF;
	}

	public BigDecimal getVrOutrasDespAc() {
		return vrOutrasDespAc;
	}

	public void setVrOutrasDespAc(BigDecimal vrOutrasDespAc) {
		this.vrOutrasDespAc = vrOutrasDespAc;
	}

	public BigDecimal getVrIcmsPercReducaoBaseST() {
		return vrIcmsPercReducaoBaseST;
	}

	public void setVrIcmsPercReducaoBaseST(BigDecimal vrIcmsPercReducaoBaseST) {
		this.vrIcmsPercReducaoBaseST = vrIcmsPercReducaoBaseST;
	}

	public void setIdProdutoHistorico(Long idProdutoHistorico) {
		this.idProdutoHistorico = idProdutoHistorico;
	}

	public BigDecimal getVrIPIDevolvido() {
		return vrIPIDevolvido;
	}

	public void setVrIPIDevolvido(BigDecimal vrIPIDevolvido) {
		this.vrIPIDevolvido = vrIPIDevolvido;
	}

	public BigDecimal getVrIcmsDesonerado() {
		return vrIcmsDesonerado;
	}

	public void setVrIcmsDesonerado(BigDecimal vrIcmsDesonerado) {
		this.vrIcmsDesonerado = vrIcmsDesonerado;
	}

	public String getMotivoDesoneracaoIcms() {
		return motivoDesoneracaoIcms;
	}

	public void setMotivoDesoneracaoIcms(String motivoDesoneracaoIcms) {
		this.motivoDesoneracaoIcms = motivoDesoneracaoIcms;
	}

	public String getModalidadeDeterminacaoBCIcmsST() {
		return modalidadeDeterminacaoBCIcmsST;
	}

	public void setModalidadeDeterminacaoBCIcmsST(String modalidadeDeterminacaoBCIcmsST) {
		this.modalidadeDeterminacaoBCIcmsST = modalidadeDeterminacaoBCIcmsST;
	}

	public BigDecimal getVrBCFCP() {
		return vrBCFCP;
	}

	public void setVrBCFCP(BigDecimal vrBCFCP) {
		this.vrBCFCP = vrBCFCP;
	}

	public BigDecimal getVrPercentualFCP() {
		return vrPercentualFCP;
	}

	public void setVrPercentualFCP(BigDecimal vrPercentualFCP) {
		this.vrPercentualFCP = vrPercentualFCP;
	}

	/**
	 * Returned as stored. A missing value reads as null, not zero, so totals built from it must
	 * handle null.
	 */
	public BigDecimal getVrFCP() {
		return vrFCP;
	}

	public void setVrFCP(BigDecimal vrFCP) {
		this.vrFCP = vrFCP;
	}

	public BigDecimal getVrBCFCPST() {
		return vrBCFCPST;
	}

	public void setVrBCFCPST(BigDecimal vrBCFCPST) {
		this.vrBCFCPST = vrBCFCPST;
	}

	public BigDecimal getVrPercentualFCPST() {
		return vrPercentualFCPST;
	}

	public void setVrPercentualFCPST(BigDecimal vrPercentualFCPST) {
		this.vrPercentualFCPST = vrPercentualFCPST;
	}

	public BigDecimal getVrFCPST() {
		return vrFCPST;
	}

	public void setVrFCPST(BigDecimal vrFCPST) {
		this.vrFCPST = vrFCPST;
	}

	public String getObservacaoFcp() {
		return observacaoFcp;
	}

	public void setObservacaoFcp(String observacaoFcp) {
		this.observacaoFcp = observacaoFcp;
	}

	public void setVrIcmsRepasseReducao(BigDecimal vrIcmsRepasseReducao) {
		this.vrIcmsRepasseReducao = vrIcmsRepasseReducao;
	}

	public String getCsosnSaida() {
		return csosnSaida;
	}

	public void setCsosnSaida(String csosnSaida) {
		this.csosnSaida = csosnSaida;
	}

	public BigDecimal getVrAcrescimo() {
		return vrAcrescimo;
	}

	public void setVrAcrescimo(BigDecimal vrAcrescimo) {
		this.vrAcrescimo = vrAcrescimo;
	}

	public BigDecimal getVrIcmsPercentualDiferimento() {
		return vrIcmsPercentualDiferimento;
	}

	public void setVrIcmsPercentualDiferimento(BigDecimal vrIcmsPercentualDiferimento) {
		this.vrIcmsPercentualDiferimento = vrIcmsPercentualDiferimento;
	}

	/**
	 * Returned as stored. It isn't derived from vrIcmsDiferimento or vrIcmsPercentualDiferimento
	 * in this class.
	 */
	public BigDecimal getVrIcmsDiferimentoDevido() {
		return vrIcmsDiferimentoDevido;
	}

	public void setVrIcmsDiferimentoDevido(BigDecimal vrIcmsDiferimentoDevido) {
		this.vrIcmsDiferimentoDevido = vrIcmsDiferimentoDevido;
	}

	public BigDecimal getVrTributosFederal() {
		return vrTributosFederal;
	}

	public void setVrTributosFederal(BigDecimal vrTributosFederal) {
		this.vrTributosFederal = vrTributosFederal;
	}

	public BigDecimal getVrTributosEstadual() {
		return vrTributosEstadual;
	}

	public void setVrTributosEstadual(BigDecimal vrTributosEstadual) {
		this.vrTributosEstadual = vrTributosEstadual;
	}

	public BigDecimal getVrTributosMunicipal() {
		return vrTributosMunicipal;
	}

	public void setVrTributosMunicipal(BigDecimal vrTributosMunicipal) {
		this.vrTributosMunicipal = vrTributosMunicipal;
	}

	public void setFichaImportacao(String fichaImportacao) {
		this.fichaImportacao = fichaImportacao;
	}

	public void setEspecificoTipo(Integer especificoTipo) {
		this.especificoTipo = especificoTipo;
	}

	public String getEspecificoCombustivelCodigoANP() {
		return especificoCombustivelCodigoANP;
	}

	public void setEspecificoCombustivelCodigoANP(String especificoCombustivelCodigoANP) {
		this.especificoCombustivelCodigoANP = especificoCombustivelCodigoANP;
	}

	public String getEspecificoCombustivelDescricaoProdutoANP() {
		return especificoCombustivelDescricaoProdutoANP;
	}

	public void setEspecificoCombustivelDescricaoProdutoANP(String especificoCombustivelDescricaoProdutoANP) {
		this.especificoCombustivelDescricaoProdutoANP = especificoCombustivelDescricaoProdutoANP;
	}

	public BigDecimal getEspecificoCombustivelPercentualGlpDerivadoNoGlp() {
		return especificoCombustivelPercentualGlpDerivadoNoGlp;
	}

	public void setEspecificoCombustivelPercentualGlpDerivadoNoGlp(BigDecimal especificoCombustivelPercentualGlpDerivadoNoGlp) {
		this.especificoCombustivelPercentualGlpDerivadoNoGlp = especificoCombustivelPercentualGlpDerivadoNoGlp;
	}

	public BigDecimal getEspecificoCombustivelPercentualGNnNoGlp() {
		return especificoCombustivelPercentualGNnNoGlp;
	}

	public void setEspecificoCombustivelPercentualGNnNoGlp(BigDecimal especificoCombustivelPercentualGNnNoGlp) {
		this.especificoCombustivelPercentualGNnNoGlp = especificoCombustivelPercentualGNnNoGlp;
	}

	public BigDecimal getEspecificoCombustivelPercentualGNiNoGlp() {
		return especificoCombustivelPercentualGNiNoGlp;
	}

	public void setEspecificoCombustivelPercentualGNiNoGlp(BigDecimal especificoCombustivelPercentualGNiNoGlp) {
		this.especificoCombustivelPercentualGNiNoGlp = especificoCombustivelPercentualGNiNoGlp;
	}

	public BigDecimal getEspecificoCombustivelValorPartida() {
		return especificoCombustivelValorPartida;
	}

	public void setEspecificoCombustivelValorPartida(BigDecimal especificoCombustivelValorPartida) {
		this.especificoCombustivelValorPartida = especificoCombustivelValorPartida;
	}

	public String getEspecificoCombustivelCodif() {
		return especificoCombustivelCodif;
	}

	public void setEspecificoCombustivelCodif(String especificoCombustivelCodif) {
		this.especificoCombustivelCodif = especificoCombustivelCodif;
	}

	public BigDecimal getEspecificoCombustivelQuantidadeFaturada() {
		return especificoCombustivelQuantidadeFaturada;
	}

	public void setEspecificoCombustivelQuantidadeFaturada(BigDecimal especificoCombustivelQuantidadeFaturada) {
		this.especificoCombustivelQuantidadeFaturada = especificoCombustivelQuantidadeFaturada;
	}

	public String getEspecificoCombustivelUfConsumo() {
		return especificoCombustivelUfConsumo;
	}

	public void setEspecificoCombustivelUfConsumo(String especificoCombustivelUfConsumo) {
		this.especificoCombustivelUfConsumo = especificoCombustivelUfConsumo;
	}

	public BigDecimal getEspecificoCombustivelValorBaseCide() {
		return especificoCombustivelValorBaseCide;
	}

	public void setEspecificoCombustivelValorBaseCide(BigDecimal especificoCombustivelValorBaseCide) {
		this.especificoCombustivelValorBaseCide = especificoCombustivelValorBaseCide;
	}

	public BigDecimal getEspecificoCombustivelValorAliquotaCide() {
		return especificoCombustivelValorAliquotaCide;
	}

	public void setEspecificoCombustivelValorAliquotaCide(BigDecimal especificoCombustivelValorAliquotaCide) {
		this.especificoCombustivelValorAliquotaCide = especificoCombustivelValorAliquotaCide;
	}

	/**
	 * Returned as set. A base of 100 and a rate of 0.1 give 10 here only if a caller stored 10.
	 */
	public BigDecimal getEspecificoCombustivelValorCide() {
		return especificoCombustivelValorCide;
	}

	public void setEspecificoCombustivelValorCide(BigDecimal especificoCombustivelValorCide) {
		this.especificoCombustivelValorCide = especificoCombustivelValorCide;
	}

	public BigDecimal getVrBCUfDestino() {
		return vrBCUfDestino;
	}

	public void setVrBCUfDestino(BigDecimal vrBCUfDestino) {
		this.vrBCUfDestino = vrBCUfDestino;
	}

	public BigDecimal getVrBCFCPUfDestino() {
		return vrBCFCPUfDestino;
	}

	public void setVrBCFCPUfDestino(BigDecimal vrBCFCPUfDestino) {
		this.vrBCFCPUfDestino = vrBCFCPUfDestino;
	}

	public BigDecimal getVrPercentualFCPUfDestino() {
		return vrPercentualFCPUfDestino;
	}

	public void setVrPercentualFCPUfDestino(BigDecimal vrPercentualFCPUfDestino) {
		this.vrPercentualFCPUfDestino = vrPercentualFCPUfDestino;
	}

	public BigDecimal getVrAliquotaIcmsInternaUfDestino() {
		return vrAliquotaIcmsInternaUfDestino;
	}

	public void setVrAliquotaIcmsInternaUfDestino(BigDecimal vrAliquotaIcmsInternaUfDestino) {
		this.vrAliquotaIcmsInternaUfDestino = vrAliquotaIcmsInternaUfDestino;
	}

	public BigDecimal getVrAliquotaIcmsInterestadual() {
		return vrAliquotaIcmsInterestadual;
	}

	public void setVrAliquotaIcmsInterestadual(BigDecimal vrAliquotaIcmsInterestadual) {
		this.vrAliquotaIcmsInterestadual = vrAliquotaIcmsInterestadual;
	}

	public BigDecimal getVrPercentualProvisorioPartilha() {
		return vrPercentualProvisorioPartilha;
	}

	public void setVrPercentualProvisorioPartilha(BigDecimal vrPercentualProvisorioPartilha) {
		this.vrPercentualProvisorioPartilha = vrPercentualProvisorioPartilha;
	}

	public BigDecimal getVrIcmsFCPUfDestino() {
		return vrIcmsFCPUfDestino;
	}

	public void setVrIcmsFCPUfDestino(BigDecimal vrIcmsFCPUfDestino) {
		this.vrIcmsFCPUfDestino = vrIcmsFCPUfDestino;
	}

	/**
	 * The destination-UF ICMS amount is returned as stored, with no sharing calculation from
	 * vrPercentualProvisorioPartilha.
	 */
	public BigDecimal getVrIcmsUfDestino() {
		return vrIcmsUfDestino;
	}

	public void setVrIcmsUfDestino(BigDecimal vrIcmsUfDestino) {
		this.vrIcmsUfDestino = vrIcmsUfDestino;
	}

	public BigDecimal getVrIcmsUfOrigem() {
		return vrIcmsUfOrigem;
	}

	public void setVrIcmsUfOrigem(BigDecimal vrIcmsUfOrigem) {
		this.vrIcmsUfOrigem = vrIcmsUfOrigem;
	}

	public String getIndicadorEscalaRelevante() {
		return indicadorEscalaRelevante;
	}

	public void setIndicadorEscalaRelevante(String indicadorEscalaRelevante) {
		this.indicadorEscalaRelevante = indicadorEscalaRelevante;
	}

	public String getCnpjFabricante() {
		return cnpjFabricante;
	}

	public void setCnpjFabricante(String cnpjFabricante) {
		this.cnpjFabricante = cnpjFabricante;
	}

	public String getCodigoBeneficioFiscalUF() {
		return codigoBeneficioFiscalUF;
	}

	public void setCodigoBeneficioFiscalUF(String codigoBeneficioFiscalUF) {
		this.codigoBeneficioFiscalUF = codigoBeneficioFiscalUF;
	}

	public String getNumeroPedidoCompra() {
		return numeroPedidoCompra;
	}

	public void setNumeroPedidoCompra(String numeroPedidoCompra) {
		this.numeroPedidoCompra = numeroPedidoCompra;
	}

	/**
	 * Plain read. Unlike getCfop, it does not fall back to unidadeMedida when empty, so callers
	 * needing a default must supply one.
	 */
	public String getUnidadeMedidaTrib() {
		return unidadeMedidaTrib;
	}

	public void setUnidadeMedidaTrib(String unidadeMedidaTrib) {
		this.unidadeMedidaTrib = unidadeMedidaTrib;
	}

	/**
	 * Not derived from vrUnitario, quantidadeTrib or vrTotal. Set it explicitly when the taxable
	 * unit differs from the commercial one.
	 */
	public BigDecimal getVrUnitarioTrib() {
		return vrUnitarioTrib;
	}

	public void setVrUnitarioTrib(BigDecimal vrUnitarioTrib) {
		this.vrUnitarioTrib = vrUnitarioTrib;
	}

	/**
	 * Independent of quantidade. For example, quantidade 1 box and quantidadeTrib 12 units coexist
	 * only when both are set.
	 */
	public BigDecimal getQuantidadeTrib() {
		return quantidadeTrib;
	}

	public void setQuantidadeTrib(BigDecimal quantidadeTrib) {
		this.quantidadeTrib = quantidadeTrib;
	}

	/**
	 * Returned exactly as set, and null when never assigned.
	 */
	public String getCodigoProdutoAnvisa() {
		return codigoProdutoAnvisa;
	}

	public void setCodigoProdutoAnvisa(String codigoProdutoAnvisa) {
		this.codigoProdutoAnvisa = codigoProdutoAnvisa;
	}

	/**
	 * No check links this reason to codigoProdutoAnvisa. Either can be filled without the other.
	 */
	public String getMotivoIsencaoAnvisa() {
		return motivoIsencaoAnvisa;
	}

	public void setMotivoIsencaoAnvisa(String motivoIsencaoAnvisa) {
		this.motivoIsencaoAnvisa = motivoIsencaoAnvisa;
	}

}
